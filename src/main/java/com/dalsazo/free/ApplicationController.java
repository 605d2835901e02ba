package com.dalsazo.free;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * Application that holds the one analytics Tracker of the app.
 */
public class ApplicationController extends Application {

    private Tracker mTracker;

    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }

}
