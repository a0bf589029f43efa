// Stand-in for the analytics client, which is not served here: its trackers write hits to the log.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    /**
     * The settings are an XML resource whose first text is the tracking id.
     */
    public Tracker newTracker(int configResId) {
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            while (parser.next() != XmlPullParser.TEXT) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    throw new IllegalArgumentException("No tracking id in the tracker settings");
                }
            }
            return new Tracker(parser.getText().trim());
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Unreadable tracker settings", e);
        }
    }
}
