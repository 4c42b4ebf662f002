/*
 * Stand-in for the Firebase Analytics SDK's FirebaseAnalytics (com.google.firebase:firebase-analytics),
 * which no registry here serves. It sends nothing anywhere: it keeps what the app gives it (events
 * with their parameters, the user id, user properties, the collection switch) in memory, in the
 * public static fields below, where a run or a test can read it. Only the members the app calls.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }

    public static final class Param {
        public static final String SCREEN_NAME = "screen_name";
        public static final String SCREEN_CLASS = "screen_class";
    }

    /** Events logged while collection is on, in order: name and parameters (null when none). */
    public static final List<Map.Entry<String, Bundle>> events =
            Collections.synchronizedList(new ArrayList<>());
    public static final Map<String, String> userProperties =
            Collections.synchronizedMap(new HashMap<>());
    public static volatile String userId;
    public static volatile boolean collectionEnabled = true;

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            events.add(new AbstractMap.SimpleImmutableEntry<>(name, params == null ? null : new Bundle(params)));
        }
    }

    public void setUserId(String id) {
        if (collectionEnabled) {
            userId = id;
        }
    }

    public void setUserProperty(String name, String value) {
        if (collectionEnabled) {
            userProperties.put(name, value);
        }
    }
}
