// Stand-in for the analytics client's tracker, which is not served here: it sends nowhere and
// writes each hit to the Android log, with the screen name set last.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>(params);
        if (screenName != null) {
            hit.put("screen", screenName);
        }
        Log.i("Tracker", trackingId + " " + hit);
    }
}
