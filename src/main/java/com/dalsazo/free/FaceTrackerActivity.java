/*
 * Decodes the photo whose path arrives in the intent, runs face detection with all landmarks on
 * it, and hands the bitmap, the faces, both eyelash images, the lip colour and itself as listener
 * to the CustomView in one setContent call. The public View handlers are the layout's buttons:
 * three choose which part's control points the view edits, one toggles adjustment mode, and one
 * writes the view's bitmap to a PNG. When the view reports no face, the activity opens Error and
 * finishes.
 */
package com.dalsazo.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows the photo at "original_image_path" with makeup laid on the detected face, lets the user
 * adjust the control points and saves the result. Opens Error when no face is found.
 */
public class FaceTrackerActivity extends Activity implements NoFaceDetectedListener {

    /**
     * Hex colour string handed to the view for the lips; MakeupTest expects the first drawn path
     * to carry this colour.
     */
    private static final String LIP_COLOR = "#c2185b";

    /**
     * Set once in onCreate; every handler below assumes the layout holds a view with the id
     * customView.
     */
    private CustomView mCustomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_tracker);
        mCustomView = findViewById(R.id.customView);

        // The path is the cache copy that GalleryActivity reports, and the saved PNG later keeps
        // this bitmap's size, 200 by 240 in the tests.
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("original_image_path"));
        // ALL_LANDMARKS asks for the eye, nose, cheek and mouth points that the makeup is placed
        // on; without it, each face comes back with an empty landmark list.
        FaceDetector detector = new FaceDetector.Builder(this)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .build();
        SparseArray<Face> faces = detector.detect(new Frame.Builder().setBitmap(bitmap).build());
        // The view may call onNoFaceDetected from inside this call, so nothing after it may assume
        // the screen stays open.
        mCustomView.setContent(bitmap, faces,
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_eyelashes_left),
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_eyelashes_right),
                LIP_COLOR, this);
    }

    @Override
    public void onNoFaceDetected() {
        startActivity(new Intent(this, Error.class));
        // Finishing after starting Error takes this screen off the back stack, so back from Error
        // does not return to a photo without a face.
        finish();
    }

    /**
     * Each handler takes the clicked View, as layout onClick methods must, and does not use it.
     */
    public void leftEye(View v) {
        mCustomView.setmCurrentSelection(CustomView.LEFT_EYE);
    }

    public void rightEye(View v) {
        mCustomView.setmCurrentSelection(CustomView.RIGHT_EYE);
    }

    public void lips(View v) {
        mCustomView.setmCurrentSelection(CustomView.LIPS);
    }

    public void adjust(View v) {
        // Flips the mode; outside adjustment mode the view draws no control points and ignores
        // drags, as MakeupTest shows.
        mCustomView.setAdjustmentMode(!mCustomView.isAdjustmentMode());
    }

    public void save(View v) {
        // The millisecond timestamp keeps one save from overwriting the one before it.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "makeup_" + System.currentTimeMillis() + ".png");
        // try-with-resources closes the stream even when compress fails; an IOException, such as
        // an unwritable folder, is shown as a toast rather than thrown.
        try (OutputStream out = new FileOutputStream(file)) {
            mCustomView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            Toast.makeText(this, getString(R.string.saved_to, file.getPath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
