package com.dalvirix.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Looks up the app's resources and converts bitmaps to and from bytes.
 */
public class ResourceUtils {

    /**
     * Returns the id of the app's resource with this name and type, or 0 if there is none.
     */
    public static int getIdentifier(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type,
                context.getPackageName());
    }

    /**
     * Encodes the bitmap as PNG; null gives null.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Decodes image bytes; null or empty bytes, or bytes that do not decode, give null.
     */
    public static Bitmap bytesToBitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @SuppressWarnings("deprecation")
    public static Drawable idToDrawable(Context context, int id) {
        return context.getResources().getDrawable(id);
    }
}
