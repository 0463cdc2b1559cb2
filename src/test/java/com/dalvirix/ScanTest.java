/*
 * Tests controller discovery: when it runs and reruns, what home reports with no network or no
 * replying controller, and how frames and direct-mode TCP traffic reach the controllers. It also
 * covers the UDP socket factory and the IPv4 text check. Several tests change interface addresses
 * with the ip command, so the host must let the test change v0 and v1; each test undoes its change
 * in a finally block. Scan counts come from controllers.discoveries(), and the traffic each
 * address received comes from frames and commands.
 */
package com.dalvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;

import com.dalvirix.Utils.Utils;
import com.dalvirix.mainModuels.HomeActivity;
import com.dalvirix.mainModuels.R;
import com.dalvirix.models.NetworkClient;
import com.dalvirix.models.daoModels.Device;
import com.dalvirix.publicModuels.UDPSocketCallback;
import com.dalvirix.publicModuels.UDPSocketFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.ControllerStandIn;

public class ScanTest extends AppTest {

    /**
     * Prepends "ip" to the arguments and lets the command's output reach the test log. It asserts
     * exit code 0, so a change that fails stops the test there instead of confusing later checks.
     */
    private static void ip(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "ip";
        System.arraycopy(args, 0, command, 1, args.length);
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    @Test
    public void scanListsZonesSortedAndScansAgainAfterConnectivityChange() throws Exception {
        HomeActivity home = startHome();
        ActivityController<HomeActivity> controller = AppTest.home;
        List<Device> devices = NetworkClient.getInstance().getDevices();
        assertEquals(2, devices.size());
        // Discovery lists devices in ascending id order, and the strip shows them in the same
        // order.
        assertTrue(devices.get(0).getId() < devices.get(1).getId());
        assertEquals(devices.get(0).getName(), zoneName(home, 0));
        assertEquals(devices.get(1).getName(), zoneName(home, 1));
        // Starting home runs exactly one scan.
        assertEquals(1, controllers.discoveries());

        // back from a child screen: no scan
        touch(home.findViewById(R.id.imageButton4), MotionEvent.ACTION_UP);
        controller.pause().stop().restart().start().resume();
        // Waits so that a late scan would already be counted by the check below.
        settle(300);
        assertEquals(1, controllers.discoveries());

        // a connectivity change: the next return from a child screen scans
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // the first stands for the sticky broadcast that a device delivers on registering
        RuntimeEnvironment.getApplication().sendBroadcast(change);
        // Only the second broadcast counts as a change; the idle call runs the registered
        // receivers on the main looper.
        RuntimeEnvironment.getApplication().sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        touch(home.findViewById(R.id.imageButton4), MotionEvent.ACTION_UP);
        controller.pause().stop().restart().start().resume();
        // Waits, because the second scan is counted only some time after the resume.
        waitUntil(() -> controllers.discoveries() == 2);
    }

    @Test
    public void notOnANetworkShowsNotConnectedAndDoesNotScan() throws Exception {
        // Removes the test address from v0 so the app sees no WiFi address; finally puts it back
        // even if an assertion fails.
        ip("addr", "del", "192.168.50.2/24", "dev", "v0");
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            waitUntil(() -> messages(home).contains(
                    "Not connected to a WiFi network, connect to the correct WiFi network."));
            settle(300);
            // Being off the network must show the message and never start a scan.
            assertEquals(0, controllers.discoveries());
        } finally {
            ip("addr", "add", "192.168.50.2/24", "dev", "v0");
        }
    }

    @Test
    public void noControllerAnsweringShowsNotFound() {
        // Stopping the controllers first means the start-up scan gets no reply; the device list
        // ends up empty, not null.
        controllers.stop();
        HomeActivity home = startHome();
        waitUntil(() -> messages(home).contains(
                "No RGB(W) controller found. Connect to the correct WiFi network."));
        assertEquals(0, NetworkClient.getInstance().getDevices().size());
    }

    @Test
    public void framesReachEverySelectedControllerTwice() {
        HomeActivity home = startHome();
        touch(zone(home, -2), MotionEvent.ACTION_DOWN);
        touch(home.findViewById(R.id.imageButton5), MotionEvent.ACTION_UP);
        // Waits until both zone addresses have received the frame twice.
        waitUntil(() -> frames(ZONE1, 1).size() == 2 && frames(ZONE2, 1).size() == 2);
        byte[] frame = controllers.frames(ZONE1).get(0);
        assertEquals(0x55, frame[0] & 0xff);
        // Byte 10 must equal 1 + 1, byte 0 must be 0x55 and byte 11 0xaa; the masks compare bytes
        // as unsigned values.
        assertEquals((byte) (1 + 1), frame[10]);
        assertEquals(0xaa, frame[11] & 0xff);
    }

    @Test
    public void directModeSendsOverTcpToTheControllersAccessPoint() throws Exception {
        HomeActivity home = startHome();
        // Selects zone 0 while still on the old network, so the later sends need no new selection.
        zone(home, 0).performClick();
        controllers.stop();
        // Puts a controller address on v1 and a matching address for the app on v0, then starts a
        // new controllers object bound to the controller address.
        ip("addr", "add", "10.10.100.254/32", "dev", "v1");
        ip("addr", "add", "10.10.100.2/24", "dev", "v0");
        controllers = new ControllerStandIn("10.10.100.254");
        try {
            controllers.start();
            // on the controller's network, a frame sent while the rescan waits for replies
            AppTest.home.pause().stop().restart().start().resume();
            touch(home.findViewById(R.id.imageButton5), MotionEvent.ACTION_UP);
            waitUntil(() -> frames("10.10.100.254", 1).size() == 2);
            // After the rescan, the stored device takes the controller's new address.
            waitUntil(() -> "10.10.100.254".equals(NetworkClient.getInstance().getDevices().get(0).getIp()));
            zone(home, 0).performClick();
            touch(home.findViewById(R.id.imageButton5), MotionEvent.ACTION_UP);
            waitUntil(() -> frames("10.10.100.254", 2).size() == 2);
            // The client's private fields, read by reflection, show that TCP is in use and the UDP
            // unicast path is not.
            assertNotNull(field("tcpClient"));
            assertNull(field("udpUnicast"));
        } finally {
            ip("addr", "del", "10.10.100.2/24", "dev", "v0");
            // Removes the addresses in the reverse order of adding them.
            ip("addr", "del", "10.10.100.254/32", "dev", "v1");
        }
    }

    /**
     * The timeout fails the test if receive blocks because no reply ever arrives.
     */
    @Test(timeout = 10000)
    public void socketFactorySendsToItsAddressAndHearsTheReplyOnTheSameSocket() throws Exception {
        UDPSocketFactory factory = new UDPSocketFactory();
        List<String> replies = new ArrayList<String>();
        factory.setUDPSocketCallback(new UDPSocketCallback() {
            public void udp_connect(UDPSocketFactory responser, Boolean isConnectSuccess) {
            }

            public void udp_receive(byte[] data) {
                replies.add(new String(data));
            }
        });
        // The reply must come back on the same socket the probe went out on, and its text must
        // begin with the sender's address and a comma.
        factory.setSendAddress(ZONE1, 48899);
        factory.send("HF-A11ASSISTHREAD".getBytes());
        factory.receive();
        factory.close();
        assertTrue(replies.get(0), replies.get(0).startsWith(ZONE1 + ","));
    }

    /**
     * Reads a private field of the NetworkClient singleton; getDeclaredField throws
     * NoSuchFieldException if the field is renamed.
     */
    private static Object field(String name) throws Exception {
        Field field = NetworkClient.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(NetworkClient.getInstance());
    }

    @Test
    public void onlyDottedIPv4AddressesCount() {
        assertTrue(Utils.isIP("192.168.50.2"));
        // Rejects null, the literal text null, the empty string, three or five parts, an octet
        // over 255, letters and an empty part between dots.
        for (String text : new String[] {null, "null", "", "1.2.3", "1.2.3.4.5", "256.1.1.1", "a.b.c.d", "1..2.3"}) {
            assertFalse(text, Utils.isIP(text));
        }
    }
}
