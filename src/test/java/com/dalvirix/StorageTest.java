/*
 * Checks what survives restartApp: the app's three-part device ID, which is stored once and copied
 * into bytes 1 to 3 of every sent frame, and the zones decoded from discovery replies. A
 * controller that answers again from a new address keeps its name, colour type, photo and id.
 */
package com.dalvirix;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.dalvirix.DbService.DbService;
import com.dalvirix.Utils.Utils;
import com.dalvirix.mainModuels.HomeActivity;
import com.dalvirix.mainModuels.R;
import com.dalvirix.models.NetworkClient;
import com.dalvirix.models.daoModels.Device;
import com.dalvirix.models.daoModels.DeviceID;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.util.Arrays;
import java.util.List;

public class StorageTest extends AppTest {

    @Test
    public void deviceIdIsMadeOnceKeptAfterRestartAndCarriedByFrames() throws Exception {
        DeviceID id = NetworkClient.getInstance().getDeviceID();
        restartApp();
        DeviceID again = NetworkClient.getInstance().getDeviceID();
        assertEquals(id.getFirstID(), again.getFirstID());
        assertEquals(id.getMiddleID(), again.getMiddleID());
        assertEquals(id.getLastID(), again.getLastID());
        // Exactly one stored ID after the restart shows that start-up reuses the ID instead of
        // adding another.
        assertEquals(1, DbService.getInstance(RuntimeEnvironment.getApplication()).loadAllDeviceID().size());

        HomeActivity home = startHome();
        zone(home, 0).performClick();
        touch(home.findViewById(R.id.imageButton5), MotionEvent.ACTION_UP);
        waitUntil(() -> frames(ZONE1, 1).size() == 2);
        byte[] frame = controllers.frames(ZONE1).get(0);
        // byteValue keeps only the low 8 bits, matching the single byte the frame holds per ID
        // part.
        assertEquals(id.getFirstID().byteValue(), frame[1]);
        assertEquals(id.getMiddleID().byteValue(), frame[2]);
        assertEquals(id.getLastID().byteValue(), frame[3]);
    }

    @Test
    public void repliesBecomeStoredZonesEachControllerOnce() throws Exception {
        // The duplicate reply and the unparsable one are dropped, leaving one device per
        // controller, two in all.
        List<Device> first = Utils.decodePackets(Arrays.asList(
                packet("127.0.0.2,ACCF23A00001,HF-LPB100"), packet("127.0.0.2,ACCF23A00001,HF-LPB100"),
                packet("garbage"), packet("127.0.0.3,ACCF23A00002,HF-LPB100")));
        assertEquals(2, first.size());
        first.get(0).setName("Kitchen");
        first.get(0).setColorType(2);
        first.get(0).setPhotoBytes(new byte[] {1, 2, 3});
        NetworkClient.getInstance().setDevices(first);
        NetworkClient.getInstance().saveDevices();

        restartApp();
        // The reply is matched to the saved device by its second field, not by its address; the
        // address is then updated to the new one.
        List<Device> again = Utils.decodePackets(Arrays.asList(packet("127.0.0.9,ACCF23A00001,HF-LPB100")));
        assertEquals("Kitchen", again.get(0).getName());
        assertEquals(2, again.get(0).getColorType());
        assertEquals(3, again.get(0).getPhotoBytes().length);
        assertEquals("127.0.0.9", again.get(0).getIp());
        assertEquals(first.get(0).getId(), again.get(0).getId());
    }

    private static DatagramPacket packet(String text) {
        // text.length() counts characters; it equals the byte length only for single-byte text
        // such as these ASCII replies.
        return new DatagramPacket(text.getBytes(), text.length());
    }

}
