package com.dalsazo.free;

/**
 * Called by CustomView.setContent when the detector found no face.
 */
public interface NoFaceDetectedListener {
    void onNoFaceDetected();
}
