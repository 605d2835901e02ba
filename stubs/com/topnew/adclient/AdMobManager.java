/*
 * Stand-in for the ad client, whose ad network can't be reached here. No ad is ever ready unless
 * a test's own call loads one; show() logs that it showed it, and the ad is used up.
 */
package com.topnew.adclient;

import android.content.Context;
import android.util.Log;

public class AdMobManager {

    private static boolean sAdLoaded;

    public static void load(Context context) {
        sAdLoaded = true;
    }

    public static boolean isReady(Context context) {
        return sAdLoaded;
    }

    public static void show() {
        sAdLoaded = false;
        Log.i("AdMobManager", "showed an ad");
    }

}
