package com.branoza.BranoZaOneAndroid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;

import com.branoza.BranoZaOneAndroid.activity.Started.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * App-wide helpers: the first-start flag, the push token, units and dates.
 */
public class CommonUtils {

    private static final String PREFERENCES_NAME = "com.branoza.BranoZaOne.utils.CommonUtils.PREFERENCES";
    private static final String INSTALLED_KEY = "INSTALLED";
    private static final String DEVICE_TOKEN_KEY = "DEVICE_TOKEN";

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static SharedPreferences preferences(final Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * False until installApp has been called once on this device.
     */
    public static boolean isInstalled(final Context context) {
        return preferences(context).getBoolean(INSTALLED_KEY, false);
    }

    public static void installApp(final Context context) {
        preferences(context).edit().putBoolean(INSTALLED_KEY, true).apply();
    }

    /**
     * The push token that the messaging service was last given; empty before any.
     */
    public static String getDeviceToken(final Context context) {
        return preferences(context).getString(DEVICE_TOKEN_KEY, "");
    }

    public static void setDeviceToken(final Context context, final String token) {
        preferences(context).edit().putString(DEVICE_TOKEN_KEY, token).apply();
    }

    public static int dpToPx(final Context context, final int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * The age of a time in milliseconds: "Just now", "5 minutes ago", "3 hours ago", "Yesterday",
     * else the date in Constants.DATE_LONG_FORMAT.
     */
    public static String timestampToSmartString(final long timestamp) {
        long age = System.currentTimeMillis() - timestamp;

        if (age < MINUTE) {
            return "Just now";
        }
        if (age < HOUR) {
            long minutes = age / MINUTE;
            return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        }
        if (age < DAY) {
            long hours = age / HOUR;
            return hours + (hours == 1 ? " hour ago" : " hours ago");
        }
        if (age < 2 * DAY) {
            return "Yesterday";
        }
        return new SimpleDateFormat(Constants.DATE_LONG_FORMAT).format(new Date(timestamp));
    }

    /**
     * Opens the login screen in login mode and closes the current one.
     */
    public static void showLoginScreen(final Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(LoginActivity.KEY_LOGIN, true);
        activity.startActivity(intent);
        activity.finish();
    }
}
