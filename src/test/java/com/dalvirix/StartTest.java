/*
 * Checks that the launcher Intent targets HomeActivity, and that starting home finds two
 * controllers with the first at ZONE1 and no zone selected yet.
 */
package com.dalvirix;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dalvirix.mainModuels.HomeActivity;
import com.dalvirix.mainModuels.R;
import com.dalvirix.models.NetworkClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void launcherListsTheControllersAsZones() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // The device list is null until discovery has produced it, so the test waits before
        // reading the count.
        waitUntil(() -> NetworkClient.getInstance().getDevices() != null);
        assertEquals(2, NetworkClient.getInstance().getDevices().size());
        // Devices are in sorted order, so ZONE1 is first.
        assertEquals(ZONE1, NetworkClient.getInstance().getDevices().get(0).getIp());
        assertEquals("Please select Zone", ((TextView) home.findViewById(R.id.textView1)).getText().toString());
    }
}
