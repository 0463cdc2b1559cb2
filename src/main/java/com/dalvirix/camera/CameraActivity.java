package com.dalvirix.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo with the system camera and returns the Uri of a PNG copy in the app's files
 * directory. Without a photo the result is RESULT_CANCELED with no data.
 */
public class CameraActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a recreation the camera is already open and its result still comes back here.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                        REQUEST_CAPTURE);
            } catch (ActivityNotFoundException e) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }

        File file = null;
        if (resultCode == RESULT_OK && data != null) {
            Parcelable photo = data.getParcelableExtra("data");
            if (photo instanceof Bitmap) {
                file = savePhoto((Bitmap)photo);
            }
        }

        if (file != null) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Writes the photo to a new room_*.png file; returns null if that fails.
     */
    private File savePhoto(Bitmap photo) {
        File file = null;
        FileOutputStream out = null;
        try {
            file = File.createTempFile("room_", ".png", getFilesDir());
            out = new FileOutputStream(file);
            if (photo.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (file != null) {
            file.delete();
        }
        return null;
    }
}
