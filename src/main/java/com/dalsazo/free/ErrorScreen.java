/*
 * Runs the same gallery-to-face-tracker flow as Error, with the same ad and Back-key handling. It
 * inflates the start layout and reports the screen name "Start" to analytics. After launching
 * FaceTrackerActivity it does not finish, so it stays on the back stack beneath the tracker.
 */
package com.dalsazo.free;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.topnew.adclient.AdMobManager;

import java.io.File;

public class ErrorScreen extends Activity {

    /**
     * Request code tying the GalleryActivity launch in addPhoto to its result in onActivityResult.
     */
    public static final int REQUEST_GALLERY_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);

        Tracker t = ((ApplicationController) getApplication()).getTracker();
        t.setScreenName("Start");
        t.send(new HitBuilders.AppViewBuilder().build());

        // The ad is only attempted here when AdMobManager reports it ready; nothing is retried
        // later.
        if (AdMobManager.isReady(getApplication())) {
            AdMobManager.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && AdMobManager.isReady(getApplication())) {
            AdMobManager.show();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_GALLERY_IMAGE:
                if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                    String path = data.getStringExtra("original_image_path");
                    // A null or empty path is ignored, so the screen simply remains.
                    if (!TextUtils.isEmpty(path)) {
                        Intent i = new Intent(this, FaceTrackerActivity.class);
                        i.setData(Uri.fromFile(new File(path)));
                        i.putExtra("original_image_path", path);
                        i.putExtra("isGallery", true);
                        startActivity(i);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Takes a View so it can serve as a click handler; the chosen path comes back through
     * onActivityResult.
     */
    public void addPhoto(View v) {
        Intent i = new Intent(this, GalleryActivity.class);
        startActivityForResult(i, REQUEST_GALLERY_IMAGE);
    }

}
