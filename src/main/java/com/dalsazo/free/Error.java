/*
 * Shows an error layout, records an "Error" screen view with the application's analytics tracker,
 * and shows an interstitial from AdMobManager when one is ready. addPhoto opens GalleryActivity
 * for a result. When a non-empty path comes back, onActivityResult hands it to FaceTrackerActivity
 * and closes this screen. The Back key also shows a ready ad and closes the screen.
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

public class Error extends Activity {

    /**
     * Request code passed to startActivityForResult in addPhoto and matched in onActivityResult.
     */
    public static final int REQUEST_GALLERY_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error);

        Tracker t = ((ApplicationController) getApplication()).getTracker();
        t.setScreenName("Error");
        t.send(new HitBuilders.AppViewBuilder().build());

        if (AdMobManager.isReady(getApplication())) {
            AdMobManager.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when an ad is ready; otherwise the default handling runs.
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
                // A cancelled pick or a null result intent falls through and leaves this screen
                // open.
                if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                    String path = data.getStringExtra("original_image_path");
                    // TextUtils.isEmpty treats both a missing extra (null) and "" as no selection.
                    if (!TextUtils.isEmpty(path)) {
                        Intent i = new Intent(this, FaceTrackerActivity.class);
                        i.setData(Uri.fromFile(new File(path)));
                        i.putExtra("original_image_path", path);
                        i.putExtra("isGallery", true);
                        startActivity(i);
                        // Finishing here keeps Back on the face tracker from returning to this
                        // screen.
                        finish();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void addPhoto(View v) {
        Intent i = new Intent(this, GalleryActivity.class);
        startActivityForResult(i, REQUEST_GALLERY_IMAGE);
    }

}
