package com.dalvirix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvirix.DbService.DbService;
import com.dalvirix.mainModuels.HomeActivity;
import com.dalvirix.mainModuels.R;
import com.dalvirix.models.NetworkClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.ControllerStandIn;

/**
 * Runs the app in Robolectric against two stand-in controllers, inside the test run's own network
 * namespace (run.sh), where the phone's WiFi is v0.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected static final String ZONE1 = "127.0.0.2";
    protected static final String ZONE2 = "127.0.0.3";

    protected ControllerStandIn controllers;

    @Before
    public void startControllers() throws Exception {
        controllers = new ControllerStandIn(ZONE1, ZONE2);
        controllers.start();
    }

    /** The next test is a new process: the app's singletons start again. */
    @After
    public void stopControllers() throws Exception {
        controllers.stop();
        newProcess();
    }

    private static void newProcess() throws Exception {
        setStatic(NetworkClient.class, "singleton", null);
        setStatic(DbService.class, "instance", null);
        setStatic(DbService.class, "appContext", null);
    }

    /** The app starts again in a new process, on the data it stored. */
    protected static void restartApp() throws Exception {
        newProcess();
        RuntimeEnvironment.getApplication().onCreate();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's threads run for a while: for checking that something did not happen. */
    protected static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Starts the home screen as the launcher does and waits for its first scan to end. */
    protected static ActivityController<HomeActivity> home;

    protected static HomeActivity startHome() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        ViewGroup zones = controller.get().findViewById(R.id.horizontalScrollViewLinearLayout);
        waitUntil(() -> NetworkClient.getInstance().getDevices() != null
                && zones.getChildCount() == 2 + NetworkClient.getInstance().getDevices().size());
        home = controller;
        return controller.get();
    }

    /** Zone i's view in the home screen's strip (a name after a photo); -2 gives the ALL button. */
    protected static View zone(Activity home, int i) {
        return ((ViewGroup) home.findViewById(R.id.horizontalScrollViewLinearLayout)).getChildAt(2 + i);
    }

    protected static String zoneName(Activity home, int i) {
        return ((TextView) ((ViewGroup) zone(home, i)).getChildAt(1)).getText().toString();
    }

    protected static void touch(View view, int action) {
        touch(view, action, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    protected static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    /** The frames with this opcode that the controller received, as {opcode, v1, v2, v3}. */
    protected List<int[]> frames(String ip, int opcode) {
        List<int[]> found = new ArrayList<int[]>();
        for (byte[] frame : controllers.frames(ip)) {
            if ((frame[6] & 0xff) == opcode) {
                found.add(new int[] {opcode, frame[7] & 0xff, frame[8] & 0xff, frame[9] & 0xff});
            }
        }
        return found;
    }

    /** The texts of the messages (AppMsg) that the activity shows. */
    protected static List<String> messages(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getId() == android.R.id.message) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
