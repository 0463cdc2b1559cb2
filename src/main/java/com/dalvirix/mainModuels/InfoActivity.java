/*
 * Shows a screen with a back button and a version line. The back button's touch listener swaps its
 * image while pressed and closes the activity when the finger lifts. The version line is read once
 * in onCreate from the package manager's record of this app's own package.
 */
package com.dalvirix.mainModuels;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Shows the app name and version.
 */
public class InfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        final ImageButton backImageButton = (ImageButton)findViewById(R.id.imageButton1);
        // ACTION_DOWN shows the pressed image; ACTION_UP puts back the white image and finishes.
        // Other actions, such as a move or a cancel, change nothing.
        backImageButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    backImageButton.setImageResource(R.drawable.btn_back_white);
                    finish();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    backImageButton.setImageResource(R.drawable.btn_back);
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs after this listener.
                return false;
            }
        });

        // Without a version name the text stays empty.
        TextView versionTextView = (TextView)findViewById(R.id.TextView05);
        try {
            String versionName = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;
            if (versionName != null)
                versionTextView.setText("Version " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Only a failed lookup of the app's own package lands here; it is logged and the
            // screen stays open.
            e.printStackTrace();
        }
    }
}
