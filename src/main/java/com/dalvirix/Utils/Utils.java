package com.dalvirix.Utils;

import com.dalvirix.Constants.Constants;
import com.dalvirix.models.Router;
import com.dalvirix.models.daoModels.Device;
import com.dalvirix.models.daoModels.DeviceDao;
import com.dalvirix.publicModuels.NikoApplication;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers for the controller's protocol: addresses, discovery replies, AT command lines and
 * router lists.
 */
public class Utils {

    /**
     * Whether the text is a dotted IPv4 address: four parts of 0 to 255.
     */
    public static boolean isIP(String ip) {
        if (ip == null) {
            return false;
        }
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (!part.matches("[0-9]{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns the replies to the discovery broadcast ("ip,MAC,module") into devices, each
     * controller once. A controller seen before is its stored row with its ip brought up to date;
     * one seen for the first time is stored as a new RGB zone.
     */
    public static List<Device> decodePackets(List<DatagramPacket> packets) {
        List<Device> devices = new ArrayList<Device>();
        DeviceDao deviceDao = NikoApplication.getDaoSession(null).getDeviceDao();
        List<String> macs = new ArrayList<String>();
        for (DatagramPacket packet : packets) {
            String[] parts = new String(packet.getData(), packet.getOffset(), packet.getLength())
                    .trim().split(",");
            if (parts.length < 3 || !isIP(parts[0]) || macs.contains(parts[1])) {
                continue;
            }
            macs.add(parts[1]);
            Device device = deviceDao.queryBuilder()
                    .where(DeviceDao.Properties.Mac.eq(parts[1])).unique();
            if (device == null) {
                device = new Device(null, true, false, false, 0, Constants.COLORTYPE_RGB,
                        Constants.SMOOTH, "Zone " + (deviceDao.count() + 1), parts[0],
                        Constants.CMD_UDP_PORT, parts[1], parts[2], null);
                deviceDao.insert(device);
            } else {
                device.setIp(parts[0]);
            }
            devices.add(device);
        }
        return devices;
    }

    /**
     * The command line as the controller reads it: the command and its closing "\r".
     */
    public static String generateCMD(String cmd) {
        return cmd + "\r";
    }

    /**
     * The router lines ("Ch,SSID,BSSID,Security,Indicator") of an AT+WSCAN reply; null when it
     * holds none. An SSID may itself hold commas.
     */
    public static List<Router> decodeRouters(String reply) {
        List<Router> routers = new ArrayList<Router>();
        for (String line : reply.split("\n")) {
            String[] parts = line.trim().split(",");
            if (parts.length < 5 || line.contains(Constants.RESPONSE_OK)
                    || !parts[0].matches("[0-9]+")) {
                continue;
            }
            int n = parts.length;
            StringBuilder ssid = new StringBuilder(parts[1]);
            for (int i = 2; i < n - 3; i++) {
                ssid.append(',').append(parts[i]);
            }
            routers.add(new Router(ssid.toString(), parts[n - 3], parts[n - 2]));
        }
        return routers.isEmpty() ? null : routers;
    }
}
