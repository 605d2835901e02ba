/*
 * Stand-in for the Mobile Vision FaceDetector, which runs inside Google Play services on a device
 * and is not served here. It finds one face in any image that has detail: a box over the middle
 * half of the image, with eight landmarks at fixed fractions of that box, in this order: left
 * eye, right eye, nose base, right cheek, left cheek, right mouth corner, left mouth corner,
 * bottom of the mouth (left and right as seen in the image). An image of one single colour has
 * no face.
 */
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {

    public static final int ALL_LANDMARKS = 1;

    private static final float[][] LANDMARK_FRACTIONS = {
            {0.3f, 0.35f}, {0.7f, 0.35f}, {0.5f, 0.6f}, {0.8f, 0.6f},
            {0.2f, 0.6f}, {0.65f, 0.78f}, {0.35f, 0.78f}, {0.5f, 0.85f}};

    private int mLandmarkType;

    public SparseArray<Face> detect(Frame frame) {
        SparseArray<Face> faces = new SparseArray<>();
        Bitmap bitmap = frame.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pixel : pixels) {
            if (pixel != pixels[0]) {
                PointF position = new PointF(width / 4f, height / 4f);
                List<Landmark> landmarks = new ArrayList<>();
                if (mLandmarkType == ALL_LANDMARKS) {
                    for (float[] fraction : LANDMARK_FRACTIONS) {
                        landmarks.add(new Landmark(new PointF(position.x + fraction[0] * width / 2,
                                position.y + fraction[1] * height / 2)));
                    }
                }
                faces.append(0, new Face(position, width / 2f, height / 2f, landmarks));
                break;
            }
        }
        return faces;
    }

    public static class Builder {
        private final FaceDetector mDetector = new FaceDetector();

        public Builder(Context context) {
        }

        public Builder setLandmarkType(int landmarkType) {
            mDetector.mLandmarkType = landmarkType;
            return this;
        }

        public FaceDetector build() {
            return mDetector;
        }
    }

}
