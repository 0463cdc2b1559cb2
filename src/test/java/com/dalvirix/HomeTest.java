package com.dalvirix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvirix.mainModuels.HomeActivity;
import com.dalvirix.mainModuels.InfoActivity;
import com.dalvirix.mainModuels.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

public class HomeTest extends AppTest {
    private static final int DOWN = MotionEvent.ACTION_DOWN, UP = MotionEvent.ACTION_UP;

    /** The distinct values "v1,v2,v3" of the frames with this opcode, once n distinct ones (each sent twice) came. */
    private String sent(String ip, int op, int n) {
        // Counting frames rather than distinct values lets repeats of one value wait too: n = 2
        // waits for four frames, and their duplicates fold into two set entries.
        waitUntil(() -> frames(ip, op).size() >= 2 * n);
        // TreeSet sorts the strings by character, not by sending order: "0,0,60" comes after
        // "0,0,240". Set.toString joins entries with ", ", which gives the "[1,0,0, 2,0,0]" form
        // used in the asserts.
        Set<String> values = new TreeSet<String>();
        for (int[] f : frames(ip, op)) {
            values.add(f[1] + "," + f[2] + "," + f[3]);
        }
        return values.toString();
    }

    /** Sets a zone's colour type as the app does: long press on it, RoomActivity's result. */
    private static void setType(Activity home, int i, int type) {
        // The long press starts RoomActivity for a result; getNextStartedActivityForResult takes
        // that request, so the result goes back under its request code. The extras name index i as
        // "Zone i+1", so index 0 is "Zone 1".
        zone(home, i).performLongClick();
        Intent data = new Intent().putExtra("deviceName", "Zone " + (i + 1)).putExtra("colorType", type);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, data);
    }

    /** A touch given to the screen's root layout over the middle of view v. */
    private static void tapAt(View root, View v) {
        // Idling first lets layout finish, so the window positions read below are current.
        shadowOf(Looper.getMainLooper()).idle();
        int[] r = new int[2], p = new int[2];
        root.getLocationInWindow(r);
        v.getLocationInWindow(p);
        for (int action : new int[] {DOWN, UP}) {
            // The point is v's window position minus the root's, plus half v's size. Sending it to
            // the root rather than to v makes it pass through the root's own dispatch, so any view
            // lying over v at that point gets it first.
            touch(root, action, p[0] - r[0] + v.getWidth() / 2f, p[1] - r[1] + v.getHeight() / 2f);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes the first start's info overlay with its back button. */
    private static void closeInfo(Activity home) {
        // Searching from TextView04's parent picks the overlay's imageButton1, not the activity's
        // imageButton1 that toggles the sliders elsewhere; only UP is sent.
        touch(((View) home.findViewById(R.id.TextView04).getParent()).findViewById(R.id.imageButton1), UP);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void plateSendsTheTouchedColour() {
        HomeActivity home = startHome();
        zone(home, 0).performClick();
        View plate = home.findViewById(R.id.colorPlateView);
        // A touch at the plate's centre gives 255,128,0 under opcode 15 while the zone keeps its
        // starting type.
        touch(plate, DOWN);
        assertEquals("[255,128,0]", sent(ZONE1, 15, 1));
        // A drag off the right edge is pulled onto it and sends the plate's edge colour.
        touch(plate, MotionEvent.ACTION_MOVE, 230, 100);
        // Four frames are the two copies of the first touch and two of the move; get(3) is the
        // second copy of the move's frame.
        waitUntil(() -> frames(ZONE1, 15).size() >= 4);
        Bitmap wheel = BitmapFactory.decodeResource(home.getResources(), R.drawable.img_wheel);
        int edge = wheel.getPixel(wheel.getWidth() - 1, 100);
        assertArrayEquals(new int[] {15, Color.red(edge), Color.green(edge), Color.blue(edge)},
                frames(ZONE1, 15).get(3));

        setType(home, 1, 2);
        zone(home, 1).performClick();
        touch(plate, DOWN);
        // After type 2 the same touch sends opcode 0x35 with 128,127,0, and no opcode 15 reaches
        // that zone.
        assertEquals("[128,127,0]", sent(ZONE2, 0x35, 1));
        assertTrue(frames(ZONE2, 15).isEmpty());
    }

    @Test
    public void slidersSendTheirValues() {
        HomeActivity home = startHome();
        zone(home, 0).performClick();
        View toggle = home.findViewById(R.id.imageButton1);
        // The toggle acts on DOWN alone, swapping which of the plate and the slider block is
        // visible.
        touch(toggle, DOWN);
        assertEquals(View.VISIBLE, home.findViewById(R.id.sliderLinear).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.colorPlateView).getVisibility());
        int[] bars = {R.id.seekBar1, R.id.seekBar2, R.id.seekBar3};
        for (int i = 0; i < 3; i++) {
            View bar = home.findViewById(bars[i]);
            // Each bar is touched at its right end, so it sends the value 255 under opcode 16, 17
            // or 18.
            touch(bar, DOWN, bar.getWidth(), bar.getHeight() / 2f);
            touch(bar, UP, bar.getWidth(), bar.getHeight() / 2f);
            assertEquals("[255,0,0]", sent(ZONE1, 16 + i, 1));
        }
        touch(toggle, DOWN);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.sliderLinear).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.colorPlateView).getVisibility());
    }

    @Test
    public void offBlocksEveryControlButOnOff() {
        HomeActivity home = startHome();
        zone(home, 0).performClick();
        ViewGroup root = home.findViewById(R.id.relativeLayout);
        // The first start's info overlay would catch the root-dispatched taps, so it is closed
        // first.
        closeInfo(home);
        View onOff = home.findViewById(R.id.imageButton5);
        tapAt(root, onOff);
        assertEquals("[0,0,0]", sent(ZONE1, 1, 1));
        int[] controls = {R.id.ImageButton01, R.id.imageButton3, R.id.ImageButton11, R.id.imageButton2,
                R.id.imageButton4, R.id.ImageButton06, R.id.colorPlateView, R.id.imageButton1};
        for (int id : controls) {
            tapAt(root, home.findViewById(id));
        }
        settle(300);
        // Two frames are just the two copies of the opcode-1 frame: none of the eight controls
        // sent anything, started an activity, opened the zone strip or showed the sliders.
        assertEquals(2, controllers.frames(ZONE1).size());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(0, home.findViewById(R.id.horizontalScrollView1).getHeight());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.sliderLinear).getVisibility());

        tapAt(root, onOff);
        // A second on/off tap sends opcode 2, after which the first preset sends again.
        assertEquals("[0,0,0]", sent(ZONE1, 2, 1));
        tapAt(root, home.findViewById(R.id.ImageButton01));
        assertEquals("[1,0,0]", sent(ZONE1, 9, 1));
    }

    @Test
    public void presetsSendTapAndLongPress() {
        HomeActivity home = startHome();
        zone(home, 0).performClick();
        for (int n = 1; n <= 5; n++) {
            // Presets are ImageButton01 to ImageButton05, found by name; preset n sends opcode 8 +
            // n.
            View button = home.findViewById(id(home, "ImageButton0" + n, "id"));
            button.performClick();
            assertEquals("[1,0,0]", sent(ZONE1, 8 + n, 1));
            assertTrue(button.isSelected());
            // ConstantState is compared because each getDrawable call builds a new Drawable, so
            // the drawables themselves never match.
            assertEquals(home.getDrawable(id(home, "btn_" + n + "_active", "drawable")).getConstantState(),
                    button.getBackground().getConstantState());
            button.performLongClick();
            // The tap sent 1 and the long press adds 2 under the same opcode, so two distinct
            // values are expected.
            assertEquals("[1,0,0, 2,0,0]", sent(ZONE1, 8 + n, 2));
        }
    }

    private static int id(Activity a, String name, String type) {
        return a.getResources().getIdentifier(name, type, a.getPackageName());
    }

    @Test
    public void loopSendsItsFramesAndMovesPoints() {
        HomeActivity home = startHome();
        zone(home, 0).performClick();
        View loop = home.findViewById(R.id.imageButton3);
        loop.performClick();
        // One loop click sends three opcodes: 0x13 with 1, 0x32 with 60 in the last byte, and 0x31
        // with 1.
        assertEquals("[1,0,0]", sent(ZONE1, 0x13, 1));
        assertEquals("[0,0,60]", sent(ZONE1, 0x32, 1));
        assertEquals("[1,0,0]", sent(ZONE1, 0x31, 1));
        ViewGroup plate = home.findViewById(R.id.colorPlateView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, plate.getChildCount());
        int[] ops = {0x2F, 0x14, 0x15, 0x16, 0x17};
        int[] lefts = new int[5];
        for (int i = 0; i < 5; i++) {
            View point = plate.getChildAt(i);
            assertEquals(View.VISIBLE, point.getVisibility());
            lefts[i] = point.getLeft();
            // Each point is grabbed at its own centre and dragged to 100,100, the spot whose
            // colour the point then sends under ops[i].
            touch(plate, DOWN, lefts[i] + point.getWidth() / 2f, point.getTop() + point.getHeight() / 2f);
            touch(plate, MotionEvent.ACTION_MOVE, 100, 100);
            touch(plate, UP, 100, 100);
            assertEquals("[255,128,0]", sent(ZONE1, ops[i], 1));
            assertEquals(90, point.getLeft());
        }
        // a tap on the plate that misses every point moves none and sends nothing
        touch(plate, DOWN, 20, 100);
        touch(plate, UP, 20, 100);

        // imageButton6 acts on DOWN, sends opcode 48 and puts every point back at the left it had
        // before its drag.
        touch(home.findViewById(R.id.imageButton6), DOWN);
        assertEquals("[1,0,0]", sent(ZONE1, 48, 1));
        // Still two 0x17 frames shows that the missed tap above sent nothing for the last point.
        assertEquals(2, frames(ZONE1, 0x17).size());
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 5; i++) {
            assertEquals(lefts[i], plate.getChildAt(i).getLeft());
        }

        touch(home.findViewById(R.id.imageButton8), DOWN);
        assertEquals("[1,0,0, 2,0,0]", sent(ZONE1, 0x31, 2));
        touch(home.findViewById(R.id.imageButton7), DOWN);
        // Six 0x31 frames are three sends: the loop click's, imageButton8's and imageButton7's.
        waitUntil(() -> frames(ZONE1, 0x31).size() == 6);
        loop.performLongClick();
        assertEquals("[1,0,0]", sent(ZONE1, 46, 1));
        loop.performClick();
        // The long press sends opcode 46; the next click sends 0x13 with 2, after the first
        // click's 1.
        assertEquals("[1,0,0, 2,0,0]", sent(ZONE1, 0x13, 2));
    }

    @Test
    public void steppersStepAndShowValues() {
        HomeActivity home = startHome();
        assertEquals("100 1 100", text(home, R.id.textView2) + " " + text(home, R.id.TextView01) + " "
                + text(home, R.id.TextView02));
        View white = home.findViewById(R.id.whiteLinearLayout);
        setType(home, 1, 2);
        zone(home, 0).performClick();
        // With zone 2 at type 2 and zone 1 still at its starting type, the white block stays
        // hidden for both.
        assertEquals(View.GONE, white.getVisibility());
        zone(home, 1).performClick();
        assertEquals(View.GONE, white.getVisibility());
        tap(home.findViewById(R.id.ImageButton10));
        // On a type-2 zone this stepper sends opcode 0x34 and never opcode 7.
        assertEquals("[99,0,0]", sent(ZONE2, 0x34, 1));
        assertTrue(frames(ZONE2, 7).isEmpty());

        setType(home, 0, 1);
        zone(home, 0).performClick();
        assertEquals(View.VISIBLE, white.getVisibility());
        home.findViewById(R.id.imageButton3).performClick();
        tap(home.findViewById(R.id.imageButton12));
        // The asserted 98 follows on from the 99 sent for zone 2 above, not from the shown 100.
        assertEquals("[98,0,0]", sent(ZONE1, 5, 1));
        tap(home.findViewById(R.id.imageButton9));
        assertEquals("[98,0,0, 99,0,0]", sent(ZONE1, 5, 2));
        tap(home.findViewById(R.id.ImageButton09));
        // The loop click already sent 60 under 0x32, so one step adds 120 and the middle counter
        // shows 2.
        assertEquals("[0,0,120, 0,0,60]", sent(ZONE1, 0x32, 2));
        assertEquals("2", text(home, R.id.TextView01));
        tap(home.findViewById(R.id.ImageButton08));
        assertEquals("[0,0,60]", sent(ZONE1, 0x33, 1));
        tap(home.findViewById(R.id.ImageButton11));
        // ImageButton11 sends 100 under opcode 7 and returns all three counters to their starting
        // text.
        assertEquals("[100,0,0]", sent(ZONE1, 7, 1));
        assertEquals("100 1 100", text(home, R.id.textView2) + " " + text(home, R.id.TextView01) + " "
                + text(home, R.id.TextView02));
    }

    @Test
    public void holdingAStepperRepeatsIt() {
        HomeActivity home = startHome();
        zone(home, 0).performClick();
        home.findViewById(R.id.imageButton3).performClick();
        View up = home.findViewById(R.id.ImageButton09);
        touch(up, DOWN);
        // Holding past the long-press timeout by 250 ms starts the repeat; idling a second after
        // release lets the last steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 250));
        touch(up, UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Four steps from 1 to 5, together with the 60 from the loop click, make five distinct
        // values.
        assertEquals("[0,0,120, 0,0,180, 0,0,240, 0,0,60, 0,1,44]", sent(ZONE1, 0x32, 5));
        assertEquals("5", text(home, R.id.TextView01));
        settle(200);
        // Ten frames after settling means the repeat stopped when the button was released.
        assertEquals(10, frames(ZONE1, 0x32).size());
    }

    @Test
    public void zonesAreShownAndSelected() {
        HomeActivity home = startHome();
        View root = home.findViewById(R.id.relativeLayout);
        closeInfo(home);
        View arrow = home.findViewById(R.id.imageButton2);
        View strip = home.findViewById(R.id.horizontalScrollView1);
        tapAt(root, arrow);
        // The opened strip is 60 dp tall, turned into pixels with the screen density.
        assertEquals(Math.round(60 * home.getResources().getDisplayMetrics().density), strip.getHeight());
        tapAt(root, zone(home, 1));
        assertEquals("Zone 2", text(home, R.id.textView1));
        tapAt(root, zone(home, -2));
        assertEquals("ALL", text(home, R.id.textView1));
        home.findViewById(R.id.ImageButton01).performClick();
        assertEquals("[1,0,0]", sent(ZONE1, 9, 1));
        assertEquals("[1,0,0]", sent(ZONE2, 9, 1));

        setType(home, 1, 2);
        tapAt(root, zone(home, 0));
        tapAt(root, zone(home, -2));
        // With zone 2 now type 2, picking zone 1 and then ALL keeps the label on Zone 1, and
        // presets reach only zone 1.
        assertEquals("Zone 1", text(home, R.id.textView1));
        home.findViewById(R.id.ImageButton02).performClick();
        assertEquals("[1,0,0]", sent(ZONE1, 10, 1));
        // Waiting before checking zone 2 gives a stray frame time to arrive.
        settle(200);
        assertTrue(frames(ZONE2, 10).isEmpty());

        tapAt(root, arrow);
        assertEquals(0, strip.getHeight());
    }

    @Test
    public void allOfCwWwZonesGetCwWwFrames() {
        HomeActivity home = startHome();
        setType(home, 0, 2);
        setType(home, 1, 2);
        // With both zones at type 2, ALL sends the type-2 plate and stepper frames to both
        // controllers.
        touch(zone(home, -2), DOWN);
        touch(home.findViewById(R.id.colorPlateView), DOWN);
        tap(home.findViewById(R.id.ImageButton10));
        for (String ip : new String[] {ZONE1, ZONE2}) {
            assertEquals("[128,127,0]", sent(ip, 0x35, 1));
            assertEquals("[99,0,0]", sent(ip, 0x34, 1));
            assertTrue(frames(ip, 15).isEmpty() && frames(ip, 7).isEmpty());
        }
    }

    @Test
    public void infoOpensAndShowsOnceOnFirstStart() {
        HomeActivity home = startHome();
        closeInfo(home);
        // Closing the overlay removes its views, so TextView04 no longer exists.
        assertNull(home.findViewById(R.id.TextView04));

        touch(home.findViewById(R.id.imageButton4), UP);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        touch(info.findViewById(R.id.imageButton1), UP);
        assertTrue(info.isFinishing());

        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // A second home screen shows no overlay, since it appears only on the first start.
        assertNull(again.findViewById(R.id.TextView04));
        // The test ends only once the latest dialog the app showed has been dismissed.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutControllerNothingIsSent() {
        controllers.stop();
        HomeActivity home = startHome();
        String notConnected = "Not connected to a WiFi network, connect to the correct WiFi network.";
        // Three seconds with no controller show no warning, so the startup scan alone raises none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(messages(home).contains(notConnected));
        home.findViewById(R.id.ImageButton01).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The warning appears within half a second of a preset tap; the message list is printed on
        // failure.
        assertTrue(messages(home).toString(), messages(home).contains(notConnected));
    }
}
