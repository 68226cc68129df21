// Stand-in for Google Play services Analytics' Tracker (play-services-analytics), which no registry
// here serves in a usable form. It keeps the fields set on it and sends no hit anywhere.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<>();

    Tracker() {
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /**
     * Takes the hit built by a HitBuilders builder; nothing is sent.
     */
    public void send(Map<String, String> params) {
    }
}
