package com.dalvirix.libs;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {

    /**
     * Builds a spinner progress dialog without showing it. A null title leaves it untitled.
     */
    public static ProgressDialog defaultDialog(Context context, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        return dialog;
    }
}
