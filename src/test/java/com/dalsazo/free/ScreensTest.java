/*
 * Robolectric tests for the two screens that share one layout: ErrorScreen, which the launcher
 * opens, and Error, shown when no face is found. They check each screen's text, the analytics hit
 * each sends when it starts, how Error passes a picked photo on, and what the back key does with
 * and without a ready ad. Hits and ads are observed only through log lines under the tags Tracker
 * and AdMobManager.
 */
package com.dalsazo.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.topnew.adclient.AdMobManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The start and error screens, their hits and the back key. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The content layout's first two children are the message text and the Add photo button,
     * joined with " | ".
     */
    private static String screenText(Activity activity) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) layout.getChildAt(0)).getText() + " | " + ((TextView) layout.getChildAt(1)).getText();
    }

    private static String hits() {
        StringBuilder hits = new StringBuilder();
        // Each hit is one Tracker log line that begins with the screen name, so startsWith tells
        // which screen sent the first hit.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            hits.append(item.msg).append('\n');
        }
        return hits.toString();
    }

    @Test
    public void launcherIsTheStartScreenAndSendsItsHit() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dalsazo.free");
        // The manifest must name ErrorScreen as the launcher activity.
        assertEquals(ErrorScreen.class.getName(), launch.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(ErrorScreen.class, launch).setup().get();
        assertEquals(start.getString(R.string.start_text) + " | Add photo", screenText(start));
        assertTrue(hits(), hits().startsWith("Start "));
        // No AdMobManager log line, so starting the screen shows no ad.
        assertTrue(ShadowLog.getLogsForTag("AdMobManager").isEmpty());
    }

    @Test
    public void errorScreenSaysNoFaceAndClosesAfterHandingOnAPhoto() {
        Error error = Robolectric.buildActivity(Error.class).setup().get();
        assertEquals(error.getString(R.string.no_face_text) + " | Add photo", screenText(error));
        assertTrue(hits(), hits().startsWith("Error "));

        ((ViewGroup) ((ViewGroup) error.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        Intent pick = shadowOf(error).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(error).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("original_image_path", "/tmp/photo.png"));
        Intent next = shadowOf(error).getNextStartedActivity();
        assertEquals(FaceTrackerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/tmp/photo.png", next.getStringExtra("original_image_path"));
        // Unlike the start screen, Error closes once it has passed the photo on.
        assertTrue(error.isFinishing());
    }

    @Test
    public void backShowsAReadyAdAndClosesOtherwiseWorksAsUsual() {
        for (Class<? extends Activity> screen : java.util.Arrays.asList(ErrorScreen.class, Error.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            // With no ad ready, a back key-down neither finishes the screen nor shows an ad.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertFalse(activity.isFinishing());
            assertTrue(ShadowLog.getLogsForTag("AdMobManager").isEmpty());

            // load marks an ad as ready; the back press then consumes the key, shows the ad once
            // and finishes the screen.
            AdMobManager.load(activity);
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            assertTrue(activity.isFinishing());
            assertEquals(1, ShadowLog.getLogsForTag("AdMobManager").size());
            // show already used up the ad, and clearing the log lets the next screen's round count
            // exactly one ad line of its own.
            ShadowLog.clear();
        }
    }

}
