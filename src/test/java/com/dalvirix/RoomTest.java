/*
 * Drives the zone editor that a long press on a home-screen zone opens. It checks that name,
 * colour type and photo edits show in the editor, on the home strip and after the app restarts.
 * Each test opens the editor through edit, which builds RoomActivity from the Intent that home
 * started. Results return through back, which passes the finished child's result code and Intent
 * to its parent with receiveResult. checked tells which type button carries the tick drawable, and
 * photos are compared by colour: solid builds one-colour bitmaps and center reads one pixel back.
 */
package com.dalvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvirix.Utils.ResourceUtils;
import com.dalvirix.camera.CameraActivity;
import com.dalvirix.mainModuels.ColorPlateView;
import com.dalvirix.mainModuels.HomeActivity;
import com.dalvirix.mainModuels.R;
import com.dalvirix.mainModuels.RoomActivity;
import com.dalvirix.models.NetworkClient;
import com.dalvirix.models.daoModels.Device;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RoomTest extends AppTest {

    @Test
    public void longPressOpensTheZonesEditor() throws Exception {
        HomeActivity home = startHome();
        // Changes the second device in NetworkClient's list in place before the editor opens, so
        // the assertions below only pass if the editor reads its fields from that same list.
        Device zone = NetworkClient.getInstance().getDevices().get(1);
        zone.setName("Kitchen");
        zone.setColorType(1);
        zone.setPhotoBytes(ResourceUtils.bitmapToBytes(solid(Color.RED)));
        RoomActivity room = edit(home, 1);
        assertEquals("Kitchen", ((EditText) room.findViewById(R.id.editText1)).getText().toString());
        assertEquals(Color.RED, center(((ImageView) room.findViewById(R.id.imageView1)).getDrawable()));
        // Colour type 1, set above, shows as the tick on ImageButton01 alone.
        assertFalse(checked(room, R.id.imageButton6));
        assertTrue(checked(room, R.id.ImageButton01));
        assertFalse(checked(room, R.id.ImageButton02));
    }

    @Test
    public void savedNameAndColourTypeShowAndOutliveARestart() throws Exception {
        HomeActivity home = startHome();
        // Selects the zone first, so after saving, the home header in textView1 shows the new name
        // as well as the strip.
        zone(home, 0).performClick();
        RoomActivity room = edit(home, 0);
        ((EditText) room.findViewById(R.id.editText1)).setText("Lounge");
        // A press on imageButton5 moves the tick to ImageButton02, and that choice is saved as
        // colour type 2, as the check after the restart shows.
        touch(room.findViewById(R.id.imageButton5), MotionEvent.ACTION_DOWN);
        assertTrue(checked(room, R.id.ImageButton02));
        // imageButton2 saves and finishes the editor; back below asserts that it finished.
        tap(room.findViewById(R.id.imageButton2));
        back(home, room);
        assertEquals("Lounge", zoneName(home, 0));
        assertEquals("Lounge", ((TextView) home.findViewById(R.id.textView1)).getText().toString());
        // With the selected zone saved as type 2, home hides imageButton1 and loads the wheel from
        // img_wheel_cwww, which the shadow reports as the drawable's source resource.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.imageButton1).getVisibility());
        Drawable wheel = ((ColorPlateView) home.findViewById(R.id.colorPlateView)).getColorPlateDrawable();
        assertEquals(R.drawable.img_wheel_cwww, shadowOf(wheel).getCreatedFromResId());

        // restartHome reloads everything, so name and type must come from storage rather than
        // memory.
        home = restartHome();
        assertEquals("Lounge", zoneName(home, 0));
        assertEquals(2, NetworkClient.getInstance().getDevices().get(0).getColorType());
    }

    @Test
    public void cameraPhotoShowsInEditorAndStripAndIsStored() throws Exception {
        HomeActivity home = startHome();
        RoomActivity room = edit(home, 0);
        ImageView photo = room.findViewById(R.id.imageView1);
        photo.performLongClick();
        // The long press on the photo starts CameraActivity for a result; the test builds that
        // activity from the same Intent.
        Intent toCamera = shadowOf(room).getNextStartedActivityForResult().intent;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // ACTION_IMAGE_CAPTURE returns its thumbnail Bitmap under the "data" extra, so a solid
        // blue bitmap stands in for the taken picture.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", solid(Color.BLUE)));
        // CameraActivity must finish itself after handling the capture result, or back fails its
        // assertion.
        back(room, camera);
        assertEquals(Color.BLUE, center(photo.getDrawable()));
        tap(room.findViewById(R.id.imageButton2));
        back(home, room);
        // Each zone on the strip is a ViewGroup whose first child holds the photo.
        assertEquals(Color.BLUE, center(((ImageView) ((ViewGroup) zone(home, 0)).getChildAt(0)).getDrawable()));

        home = restartHome();
        assertEquals(Color.BLUE, center(((ImageView) ((ViewGroup) zone(home, 0)).getChildAt(0)).getDrawable()));
    }

    @Test
    public void emptyNameStaysAndBackKeepsTheZone() throws Exception {
        HomeActivity home = startHome();
        RoomActivity room = edit(home, 0);
        ((EditText) room.findViewById(R.id.editText1)).setText("");
        tap(room.findViewById(R.id.imageButton2));
        // An empty name shows a message and keeps the editor open instead of saving.
        waitUntil(() -> messages(room).contains("Please input name"));
        assertFalse(room.isFinishing());

        // The type change here is discarded, because imageButton1 leaves without a result; the
        // zone keeps its default name "Zone 1" and type 0.
        touch(room.findViewById(R.id.ImageButton01), MotionEvent.ACTION_DOWN);
        tap(room.findViewById(R.id.imageButton1));
        assertNull(shadowOf(room).getResultIntent());
        back(home, room);
        assertEquals("Zone 1", zoneName(home, 0));
        assertEquals(0, NetworkClient.getInstance().getDevices().get(0).getColorType());
    }

    /** Long-presses the zone and starts the editor from the Intent that the home screen started. */
    private static RoomActivity edit(HomeActivity home, int i) {
        // performLongClick returns true only when a long-click listener consumed the press, so
        // this also asserts that the zone has one.
        assertTrue(zone(home, i).performLongClick());
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(RoomActivity.class, intent).setup().get();
    }

    /** The finished child's result, handed back to the parent that started it. */
    private static void back(Activity parent, Activity child) {
        // The result is taken only from a child that has finished; a child still open fails here
        // rather than handing over an empty result.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    private static boolean checked(Activity room, int id) {
        // Compares the resource the background was created from with the tick drawable gou, so a
        // button counts as checked only while that exact drawable is set.
        return shadowOf(room.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.gou;
    }

    private static Bitmap solid(int color) {
        // 40 by 40 pixels is enough for a clear centre pixel; eraseColor fills every pixel, so any
        // scaling of the image keeps the centre colour.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static int center(Drawable drawable) {
        // Throws ClassCastException if the view holds anything but a BitmapDrawable; for the 40 by
        // 40 bitmaps above the pixel read is (20, 20).
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static HomeActivity restartHome() throws Exception {
        // Stops the app through restartApp and opens a fresh home screen.
        restartApp();
        return startHome();
    }
}
