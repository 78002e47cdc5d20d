package com.branoza.BranoZaOneAndroid.utils;

import android.content.Context;
import android.content.Intent;

import com.branoza.BranoZaOneAndroid.R;

/**
 * Builds the intents that notifications start.
 */
public class Intents {

    public static final String FMN_ACTION_TITLE = "com.branoza.BranoZaOne.utils.Intents.FMN_ACTION_TITLE";

    /**
     * An intent for the given screen that carries the notification title, which the screen hands
     * to NotificationDataStorage.
     */
    public static Intent buildNotificationNewAssignmentIntent(final Context context, final Class<?> oClass) {
        Intent intent = new Intent(context, oClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(FMN_ACTION_TITLE, context.getString(R.string.app_name));
        return intent;
    }
}
