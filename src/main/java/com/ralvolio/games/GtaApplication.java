/*
 * Holds one process-wide analytics tracker and offers static helpers that send screen views and
 * "Action" events through it. The analytics instance is set in onCreate, so the helpers work only
 * after the application object has been created.
 */
package com.ralvolio.games;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GtaApplication extends Application {
    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        sAnalytics = GoogleAnalytics.getInstance(this);
    }

    public static Tracker getDefaultTracker() {
        // Double-checked locking creates the tracker once, on first use, from the global_tracker
        // XML config.
        if (sTracker == null) {
            synchronized (GtaApplication.class) {
                if (sTracker == null) {
                    sTracker = sAnalytics.newTracker(R.xml.global_tracker);
                }
            }
        }

        return sTracker;
    }

    public static void recordScreenView(String screenName) {
        // The screen name stays set on the shared tracker, so it also applies to hits sent after
        // this one.
        getDefaultTracker().setScreenName(screenName);
        getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void recordAction(String action) {
        getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction(action)
                .build());
    }

    public static void recordValueAction(String action, int value) {
        getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction(action)
                .setValue(value)
                .build());
    }
}
