/*
 * Creates the FirebaseUtils and UserPreferences instances with the application context at process
 * start, before any activity calls their no-argument getInstance.
 */
package com.branoza.BranoZaOneAndroid.app;

import android.app.Application;

import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;

public class BranoZaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		// --- Initialize utility classes.
		FirebaseUtils.getInstance(this);
		UserPreferences.getInstance(this);
	}
}
