/*
 * Stand-in for Google Analytics' HitBuilders (Google Play services), which is not served here:
 * builds the parameters of a screen hit for the Tracker stand-in.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "appview");
            return hit;
        }
    }

}
