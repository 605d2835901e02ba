/*
 * Stand-in for Google Analytics' Tracker (Google Play services), which is not served here: it
 * sends nothing and logs each hit with its screen name.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", mScreenName + " " + hit);
    }

}
