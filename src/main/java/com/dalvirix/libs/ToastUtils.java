/*
 * Builds short, horizontally centred informational messages over an Activity.
 */
package com.dalvirix.libs;

import android.app.Activity;
import android.view.Gravity;

import com.devspark.appmsg.AppMsg;

public class ToastUtils {

    /**
     * Custom Toast
     */
    public static void showToast(final Activity context, String text) {

        // Builds the message and shows it at once.
        AppMsg appMsg = createToast(context, text);
        appMsg.show();

    }

    /**
     * Returns an unshown message: info style, a 2000 ms duration, priority 0 and horizontal
     * centring, so callers can adjust it before calling show.
     */
    public static AppMsg createToast(Activity context, String text) {
        AppMsg appMsg;
        appMsg = AppMsg.makeText(context, text, AppMsg.STYLE_INFO);
        appMsg.setDuration(2000);
        appMsg.setPriority(0);
        appMsg.setLayoutGravity(Gravity.CENTER_HORIZONTAL);
        return appMsg;
    }
}
