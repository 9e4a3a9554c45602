package com.kochava.base;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Kochava Tracker SDK (com.kochava.base, not served by Maven Central): with no
 * attribution service here, each event the app sends is written to the log.
 */
public final class Tracker {

    private Tracker() {
    }

    public static void sendEvent(Event event) {
        Log.i("Kochava", event.name + " " + event.custom);
    }

    public static class Event {

        private String name;
        private final Map<String, String> custom = new LinkedHashMap<>();

        public Event(String name) {
            this.name = name;
        }

        public Event setName(String name) {
            this.name = name;
            return this;
        }

        public Event addCustom(String key, String value) {
            custom.put(key, value);
            return this;
        }
    }
}
