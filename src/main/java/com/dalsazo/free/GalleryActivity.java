/*
 * Relays one image pick. onCreate asks the system for any image, and onActivityResult copies the
 * chosen content into a new file in the cache directory and reports that file's path to the
 * caller. The activity finishes on every result, whether the pick succeeded, was cancelled or
 * could not be copied.
 */
package com.dalsazo.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Asks the system for an image, copies the picked one into the cache and returns its path as
 * "original_image_path". A cancelled pick returns RESULT_CANCELED.
 */
public class GalleryActivity extends Activity {

    public static final int REQUEST_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first creation asks; after a re-creation, such as a rotation, the pick already
        // in progress would otherwise be started a second time.
        if (savedInstanceState == null) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
            startActivityForResult(i, REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Another request code, a cancel, or a missing intent or URI all skip the copy and leave
        // the result unset.
        if ((requestCode == REQUEST_PICK_IMAGE) && (resultCode == Activity.RESULT_OK) && (data != null)
                && (data.getData() != null)) {
            try {
                // createTempFile makes a new unique name each time, so two picks never share a
                // file.
                File copy = File.createTempFile("original", ".img", getCacheDir());
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(copy)) {
                    // Copies in 8192-byte chunks until read returns -1, writing only the n bytes
                    // read; a 20000-byte image takes reads of 8192, 8192 and 3616.
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                // The result is set only after the copy completed, so a copy that throws never
                // reports a path.
                setResult(Activity.RESULT_OK, new Intent().putExtra("original_image_path", copy.getPath()));
            } catch (IOException e) {
                // The failure is only logged; finish below still runs.
                Log.e("GalleryActivity", "Could not copy the picked image", e);
            }
        }
        // Without setResult the result stays RESULT_CANCELED.
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

}
