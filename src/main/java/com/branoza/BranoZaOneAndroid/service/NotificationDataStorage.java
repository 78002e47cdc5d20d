/*
 * Keeps one notification string in private SharedPreferences behind a lazily created process-wide
 * instance that callers use to set, test for and clear that string.
 */
package com.branoza.BranoZaOneAndroid.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the title of the notification that opened the app until MainActivity shows Alerts.
 */
public class NotificationDataStorage {

    private static final String PREFERENCES_NAME = "com.branoza.BranoZaOne.service.NotificationDataStorage.PREFERENCES";
    private static final String DATA_KEY = "NOTIFICATION_DATA";

    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile NotificationDataStorage instance;

    private final SharedPreferences preferences;

    public static NotificationDataStorage getInstance(final Context context) {
        if (instance == null) {
            synchronized (NotificationDataStorage.class) {
                if (instance == null) {
                    // The application context is kept so the long-lived instance does not hold an
                    // Activity.
                    instance = new NotificationDataStorage(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private NotificationDataStorage(final Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void setNotificationData(final String data) {
        // apply writes to disk later, but the in-memory copy changes at once, so
        // hasNotificationData sees the value right away.
        preferences.edit().putString(DATA_KEY, data).apply();
    }

    public boolean hasNotificationData() {
        return preferences.contains(DATA_KEY);
    }

    public void clear() {
        preferences.edit().remove(DATA_KEY).apply();
    }
}
