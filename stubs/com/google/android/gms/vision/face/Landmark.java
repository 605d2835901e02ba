/*
 * Stand-in for the Mobile Vision Landmark (Google Play services), which is not served here: one
 * point of a face found by the FaceDetector stand-in.
 */
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Landmark {

    private final PointF mPosition;

    Landmark(PointF position) {
        mPosition = position;
    }

    public PointF getPosition() {
        return mPosition;
    }

}
