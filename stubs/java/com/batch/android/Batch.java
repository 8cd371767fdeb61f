// Stand-in for the Batch push SDK (closed): keeps the user data and events it is given, sends nothing.
package com.batch.android;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Batch {
    private Batch() {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static final class User {
        private static String identifier;
        private static final Map<String, Object> attributes = new HashMap<>();
        private static final Map<String, Set<String>> tags = new HashMap<>();
        private static final List<String> events = new ArrayList<>();
        private static Location location;

        private User() {
        }

        private static String installationId;

        public static synchronized String getInstallationID() {
            if (installationId == null) installationId = java.util.UUID.randomUUID().toString();
            return installationId;
        }

        public static BatchUserDataEditor editor() {
            return new BatchUserDataEditor(attributes, tags);
        }

        static synchronized void store(String id, Map<String, Object> newAttributes, Map<String, Set<String>> newTags) {
            identifier = id;
            attributes.clear();
            attributes.putAll(newAttributes);
            tags.clear();
            tags.putAll(newTags);
        }

        public static void trackEvent(String event) {
            events.add(event);
        }

        public static void trackEvent(String event, String label) {
            events.add(event + (label == null ? "" : ":" + label));
        }

        public static void trackEvent(String event, String label, Object data) {
            trackEvent(event, label);
        }

        public static void trackLocation(Location newLocation) {
            location = newLocation;
        }

        public static Map<String, Object> getAttributes() {
            return attributes;
        }

        public static List<String> getEvents() {
            return events;
        }
    }

    /** The push settings the app makes (kept; no push service here). */
    public static final class Push {
        private static java.util.EnumSet<PushNotificationType> notificationsType = java.util.EnumSet.allOf(PushNotificationType.class);

        private Push() {
        }

        public static synchronized void setNotificationsType(java.util.EnumSet<PushNotificationType> types) {
            notificationsType = java.util.EnumSet.copyOf(types);
        }

        public static synchronized java.util.EnumSet<PushNotificationType> getNotificationsType() {
            return java.util.EnumSet.copyOf(notificationsType);
        }
    }
}
