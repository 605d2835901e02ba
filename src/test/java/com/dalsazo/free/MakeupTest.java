/*
 * Robolectric tests that drive the makeup flow: from the start screen through GalleryActivity into
 * FaceTrackerActivity, then drawing, dragging control points, saving and the no-face path. Helpers
 * write a PNG photo to a temporary folder, start FaceTrackerActivity on it, draw CustomView into a
 * shadow canvas whose description, circles and paths are asserted, and feed the view touch events.
 * FaceDetector finds a face only in an image with more than one colour, so photo(true) yields a
 * face and photo(false) none.
 */
package com.dalsazo.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.FaceDetector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Picking a photo, the makeup screen, adjusting, saving, no face, the view. */
@RunWith(RobolectricTestRunner.class)
public class MakeupTest {

    /**
     * Deleted after each test, so photos never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 200 by 240 photo: with detail, a darker band across it; else one colour. */
    private File photo(boolean detail) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(200, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(230, 190, 160));
        if (detail) {
            for (int x = 0; x < 200; x++) {
                // One darker row at y = 100 is enough: any pixel that differs from the first
                // counts as detail.
                bitmap.setPixel(x, 100, Color.rgb(90, 60, 40));
            }
        }
        File file = folder.newFile();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private FaceTrackerActivity makeup(File photo) {
        Intent intent = new Intent().putExtra("original_image_path", photo.getPath());
        // setup() runs create, start, resume and layout, so the view has its size and its face
        // before any draw.
        return Robolectric.buildActivity(FaceTrackerActivity.class, intent).setup().get();
    }

    /**
     * The canvas matches the view's size; the returned shadow records the draw calls, which the
     * tests read instead of pixels.
     */
    private static ShadowLegacyCanvas draw(CustomView view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return (ShadowLegacyCanvas) shadowOf(canvas);
    }

    private static void touch(CustomView view, int action, float x, float y) {
        // Dispatching goes through the view's normal touch path rather than calling its handler
        // directly.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void pickedPhotoIsCopiedAndOpensTheMakeupScreen() throws IOException {
        File photo = photo(true);
        // The start screen is ErrorScreen, and the second child of its content layout is the Add
        // photo button.
        ErrorScreen start = Robolectric.buildActivity(ErrorScreen.class).setup().get();
        ((ViewGroup) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // The started intent is also the one that must be passed back to receiveResult below.
        Intent galleryIntent = shadowOf(start).getNextStartedActivityForResult().intent;

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().get();
        Intent ask = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
        assertEquals("image/*", ask.getType());
        // A file URI lets GalleryActivity's content resolver open the photo directly.
        shadowOf(gallery).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        String path = shadowOf(gallery).getResultIntent().getStringExtra("original_image_path");
        assertTrue(path.startsWith(gallery.getCacheDir().getPath()));
        // Equal lengths check that the whole photo was copied.
        assertEquals(photo.length(), new File(path).length());

        // Handing GalleryActivity's result to the start screen checks that the path arrives both
        // as the data URI and as the extra, with isGallery set, and that the start screen stays
        // open.
        shadowOf(start).receiveResult(galleryIntent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        Intent makeup = shadowOf(start).getNextStartedActivity();
        assertEquals(FaceTrackerActivity.class.getName(), makeup.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(path)), makeup.getData());
        assertEquals(path, makeup.getStringExtra("original_image_path"));
        assertTrue(makeup.getBooleanExtra("isGallery", false));
        assertFalse(start.isFinishing());
    }

    @Test
    public void cancelledPickStartsNothing() {
        ErrorScreen start = Robolectric.buildActivity(ErrorScreen.class).setup().get();
        // addPhoto is called directly with a null view, so the handler must not use its argument.
        start.addPhoto(null);
        Intent galleryIntent = shadowOf(start).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().get();
        Intent ask = shadowOf(gallery).getNextStartedActivity();
        shadowOf(gallery).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());

        shadowOf(start).receiveResult(galleryIntent, Activity.RESULT_CANCELED, null);
        // A cancelled pick must start no activity.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void photoIsShownEnlargedAndCentredWithMakeup() throws IOException {
        CustomView view = makeup(photo(true)).findViewById(R.id.customView);
        ShadowLegacyCanvas canvas = draw(view);
        // The stand-in's face box covers the middle of the 200 by 240 photo: eyes and mouth bottom
        // span 40 pixels, so the face is drawn 320 / 80 = 4 times as large, and the nose base
        // (100, 132) is moved to the centre (160, 176) of the 320 by 353 view.
        assertTrue(canvas.getDescription(), canvas.getDescription().contains("at (60,44) scaled by (4.0,4.0)"));
        for (String art : new String[]{"ic_eyelashes_left", "ic_eyelashes_right", "ic_sample_blush_left", "ic_sample_blush_right"}) {
            assertTrue(art, canvas.getDescription().contains("drawable/" + art));
        }
        // Only the RGB bits are compared; the alpha is checked on the next line as 80 out of 255.
        assertEquals(0xc2185b, canvas.getDrawnPathPaint(0).getColor() & 0xffffff);
        assertEquals(80, canvas.getDrawnPathPaint(0).getAlpha());
        // Lips are the part chosen at the start: their ten control points are shown.
        assertEquals(10, canvas.getCirclePaintHistoryCount());

        // A new photo with a taller face moves the makeup onto that face.
        Bitmap tall = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(photo(true).getPath()), 200, 480, false);
        // setContent is called again on the same view, with null for both lash bitmaps and for the
        // listener.
        view.setContent(tall, new FaceDetector.Builder(view.getContext()).setLandmarkType(FaceDetector.ALL_LANDMARKS).build()
                .detect(new Frame.Builder().setBitmap(tall).build()), null, null, "#c2185b", null);
        assertNotEquals(canvas.getDrawnCircle(0).centerY, draw(view).getDrawnCircle(0).centerY, 1);
    }

    @Test
    public void dragMovesTheNearestPointOfTheChosenPartOnlyInAdjustmentMode() throws IOException {
        FaceTrackerActivity activity = makeup(photo(true));
        CustomView view = activity.findViewById(R.id.customView);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) view.getParent()).getChildAt(1);
        // In the button row, index 0 is the left eye, 3 is adjust and 4 is save.
        buttons.getChildAt(0).performClick(); // Left eye
        ShadowLegacyCanvas before = draw(view);
        // Choosing the left eye replaces the ten lip points with this part's four.
        assertEquals(4, before.getCirclePaintHistoryCount());
        ShadowCanvas.CirclePaintHistoryEvent top = before.getDrawnCircle(1);

        // The down lands 2 and 3 pixels off point 1, so point 1 is still the nearest; the move is
        // 30 and 20 away from the down, and the point follows that offset rather than jumping to
        // the finger.
        touch(view, MotionEvent.ACTION_DOWN, top.centerX + 2, top.centerY + 3);
        touch(view, MotionEvent.ACTION_MOVE, top.centerX + 32, top.centerY + 23);
        touch(view, MotionEvent.ACTION_UP, top.centerX + 32, top.centerY + 23);
        ShadowLegacyCanvas after = draw(view);
        // Only point 1 may move; the other three must stay put to within 0.01.
        for (int i = 0; i < 4; i++) {
            float dx = i == 1 ? 30 : 0;
            float dy = i == 1 ? 20 : 0;
            assertEquals(before.getDrawnCircle(i).centerX + dx, after.getDrawnCircle(i).centerX, 0.01);
            assertEquals(before.getDrawnCircle(i).centerY + dy, after.getDrawnCircle(i).centerY, 0.01);
        }

        buttons.getChildAt(3).performClick(); // Adjust: leaves adjustment mode
        // Outside adjustment mode, no control points are drawn.
        assertEquals(0, draw(view).getCirclePaintHistoryCount());
        // If this drag were applied, it would move point 1 back to where it started.
        touch(view, MotionEvent.ACTION_DOWN, top.centerX + 30, top.centerY + 20);
        touch(view, MotionEvent.ACTION_MOVE, top.centerX, top.centerY);
        buttons.getChildAt(3).performClick(); // Adjust: back in adjustment mode, the point stayed
        // Point 1 is still 30 to the right, so the drag made outside adjustment mode was ignored.
        assertEquals(top.centerX + 30, draw(view).getDrawnCircle(1).centerX, 0.01);
    }

    @Test
    public void saveWritesThePhotoWithMakeupAsAPng() throws IOException {
        FaceTrackerActivity activity = makeup(photo(true));
        CustomView view = activity.findViewById(R.id.customView);
        // The view is drawn once before Save is clicked, as it would be on screen.
        draw(view);
        ((ViewGroup) ((ViewGroup) view.getParent()).getChildAt(1)).getChildAt(4).performClick(); // Save
        File[] saved = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // A single save leaves exactly one timestamped file.
        assertEquals(1, saved.length);
        // The toast is the saved_to string filled in with the full path.
        assertEquals("Saved to " + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        // The PNG keeps the photo's 200 by 240 size, not the view's 320 by 353.
        assertEquals(200, png.getWidth());
        assertEquals(240, png.getHeight());
    }

    @Test
    public void photoWithoutAFaceOpensTheErrorScreen() throws IOException {
        FaceTrackerActivity activity = makeup(photo(false));
        // A one-colour photo yields no face, so the activity opens Error and finishes.
        assertEquals(Error.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Drawing must still work after setContent found no face.
        draw(activity.findViewById(R.id.customView)); // draws nothing, and does not throw
    }

    @Test
    public void viewCallsChangeAngleScaleShadowAndBlush() throws IOException {
        CustomView view = makeup(photo(true)).findViewById(R.id.customView);
        // A vector along +x gives 360, not 0; a vector along -x gives 180.
        assertEquals(360, view.getAngle(0, 0, 10, 0), 0.01);
        assertEquals(180, view.getAngle(10, 0, 0, 0), 0.01);
        // The left lashes placeholder is 96 by 32.
        assertEquals(10, view.calculateEyeLashesScaleFactor(new Canvas(Bitmap.createBitmap(960, 640, Bitmap.Config.ARGB_8888))), 0.001);

        // The shader colour becomes the shadow colour of the lip path paint, so #00ff00 reads back
        // as Color.GREEN.
        view.setShaderColor("#00ff00");
        // The two odd sizes make the custom blush bitmaps easy to find in the description, where
        // the sample blush art must no longer appear.
        view.setLeftAndRightBlush(Bitmap.createBitmap(11, 11, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(13, 13, Bitmap.Config.ARGB_8888));
        ShadowLegacyCanvas canvas = draw(view);
        assertEquals(Color.GREEN, shadowOf(canvas.getDrawnPathPaint(0)).getShadowColor());
        assertTrue(canvas.getDescription().contains("Bitmap (11 x 11) at"));
        assertTrue(canvas.getDescription().contains("Bitmap (13 x 13) at"));
        assertFalse(canvas.getDescription().contains("ic_sample_blush"));
    }

}
