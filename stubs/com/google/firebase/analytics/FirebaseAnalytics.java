// Stand-in for Firebase Analytics: logEvent only records the event so tests can read it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String CONTENT_TYPE = "content_type";
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    /** One recorded logEvent call; params may be null. */
    public static class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) { this.name = name; this.params = params; }
    }

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private final List<LoggedEvent> loggedEvents = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) { return INSTANCE; }

    public void logEvent(String name, Bundle params) { loggedEvents.add(new LoggedEvent(name, params)); }

    /** The live list of recorded events (tests may clear it). */
    public List<LoggedEvent> getLoggedEvents() { return loggedEvents; }
}
