/*
 * Starts the activity named by the package's launcher Intent and waits until the zone strip holds
 * two views plus one per device. It prints the launcher, the zone names, the selected zone and the
 * shown messages, and writes PNG pictures before and after opening the zone strip. It uses its own
 * Robolectric runner instead of extending AppTest and calls AppTest's static helpers. Native
 * graphics mode makes drawing into a Bitmap produce real pixels.
 */
package com.dalvirix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvirix.mainModuels.R;
import com.dalvirix.models.NetworkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (run.sh start): the manifest's launcher activity, with the stand-in controllers
 * running in their own process. Prints what the home screen shows and saves pictures of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Resolves the launcher class by name from the Intent, so no activity class is fixed in
        // the code.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        ViewGroup zones = home.findViewById(R.id.horizontalScrollViewLinearLayout);
        // The strip's first two children are not zones, so each device adds one view after them.
        AppTest.waitUntil(() -> NetworkClient.getInstance().getDevices() != null
                && zones.getChildCount() == 2 + NetworkClient.getInstance().getDevices().size());
        AppTest.settle(500);

        System.out.println("Started " + launcher.getSimpleName() + " (" + launch.getAction() + ")");
        StringBuilder names = new StringBuilder();
        // Zone views start at index 2, and each zone's second child is its name TextView.
        for (int i = 2; i < zones.getChildCount(); i++) {
            names.append(i > 2 ? ", " : "").append(((TextView) ((ViewGroup) zones.getChildAt(i)).getChildAt(1)).getText());
        }
        System.out.println("Zones: " + names);
        System.out.println("Selected zone: " + ((TextView) home.findViewById(R.id.textView1)).getText());
        System.out.println("Messages: " + AppTest.messages(home));
        save(home, "target/home.png");

        // What a user does next: close the first-start info overlay and open the zone strip.
        ViewGroup root = home.findViewById(R.id.relativeLayout);
        // Treats a last child that is not imageButton5 as the first-start overlay and closes it
        // with its imageButton1.
        View last = root.getChildAt(root.getChildCount() - 1);
        if (last.getId() != R.id.imageButton5) {
            AppTest.touch(last.findViewById(R.id.imageButton1), MotionEvent.ACTION_UP);
        }
        // imageButton2 opens the zone strip; idle lets the change be drawn before the second
        // picture.
        AppTest.touch(home.findViewById(R.id.imageButton2), MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        save(home, "target/home-zones.png");
    }

    private static void save(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the window at its current size so that draw uses current bounds.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a missing target folder makes
        // FileOutputStream throw.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
