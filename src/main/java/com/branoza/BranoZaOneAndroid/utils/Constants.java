/*
 * Shared app constants: base URLs for the REST, web view, tracker and profile-picture hosts, page
 * names appended to the web view URL, text and format strings, and one Gson instance. It also
 * holds the Realtime Database node names that FirebaseUtils joins into paths such as users/<uuid>
 * and notifications/receivers/<uuid>/unread/<id>.
 */
package com.branoza.BranoZaOneAndroid.utils;

import com.google.gson.Gson;

public class Constants {

    //retrofit
    public static final String BASE_URL = "https://api.sample-host.example/";
    public static final String BASE_URL_WEBVIEW = "https://dev.webview-host.example/mobile/";
    public static final String BASE_URL_TRACKER = "https://www.tracker-host.example/";
    public static final String BASE_URL_AWS_S3 = "https://s3.amazonaws.com/sample-profiles/pictures/";

    /**
     * Each page name ends in "?", so a query string can follow it directly.
     */
    public static final String BASE_URL_WEBVIEW_WHITEBOARD = "whiteboard.php?";
    public static final String BASE_URL_WEBVIEW_ACTIVITY = "activity.php?";
    public static final String BASE_URL_WEBVIEW_CLASSES = "classes.php?";
    public static final String BASE_URL_WEBVIEW_LEADERBOARD = "leaderboard.php?";

    /**
     * Gson objects can be shared across threads, so one instance serves every caller.
     */
    public static final Gson GSON = new Gson();

    /**
     * The leading slash lets this be appended directly to a directory path.
     */
    public static final String PROFILE_FILE_NAME = "/profile.jpeg";

    public static final String WELCOME_1 = "Explore the BranoZa One app and find the best FITNESS competitions " +
            "in the WORLD\u2026\u2026\u2026";
    public static final String WELCOME_2 = "Registrations, Leaderboards, Heat Schedules and more\u2026\u2026\u2026\u2026";

    public static final String DATE_DEFAULT_FORMAT = "mm/dd/yyyy";
    /**
     * Full month name, day without zero padding, then a four-digit year.
     */
    public static final String DATE_LONG_FORMAT = "MMMM d, yyyy";

    //database node
    public static final String EVENT_NOTIFICATION = "event_notifications";
    public static final String USERS = "users";
    public static final String GYMS = "gyms";
    public static final String CONFIGURATION = "configuration";
    public static final String EMAIL_VALIDATION = "email_validation";
    public static final String BASE_NOTIFICATION_NODE = "base_notification_url";
    public static final String NOTIFICATION = "notifications";
    public static final String READ = "read";
    public static final String UNREAD = "unread";
    public static final String RECEIVER = "receivers";

}
