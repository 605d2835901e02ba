/*
 * Stand-in for the Mobile Vision Face (Google Play services), which is not served here: a face
 * box found by the FaceDetector stand-in, with its landmarks.
 */
package com.google.android.gms.vision.face;

import android.graphics.PointF;

import java.util.List;

public class Face {

    private final PointF mPosition;
    private final float mWidth;
    private final float mHeight;
    private final List<Landmark> mLandmarks;

    Face(PointF position, float width, float height, List<Landmark> landmarks) {
        mPosition = position;
        mWidth = width;
        mHeight = height;
        mLandmarks = landmarks;
    }

    public PointF getPosition() {
        return mPosition;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public List<Landmark> getLandmarks() {
        return mLandmarks;
    }

}
