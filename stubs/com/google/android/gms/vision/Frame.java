/*
 * Stand-in for the Mobile Vision Frame (Google Play services), which is not served here: holds
 * the bitmap that the FaceDetector stand-in reads.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {

    private Bitmap mBitmap;

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public static class Builder {
        private final Frame mFrame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            mFrame.mBitmap = bitmap;
            return this;
        }

        public Frame build() {
            return mFrame;
        }
    }

}
