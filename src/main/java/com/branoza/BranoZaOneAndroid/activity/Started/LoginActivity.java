/*
 * Entry screen for signing in or registering. A fresh launch with a stored authorization goes
 * straight to MainActivity, passing along any notification title from the launching intent.
 * Otherwise the activity_login layout is filled with either RegisterFragment or LoginFragment,
 * chosen by boolean intent extras. Fragments are switched later through setFragment, which
 * delegates to replaceFragment.
 */
package com.branoza.BranoZaOneAndroid.activity.Started;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Base.FragmentActivity;
import com.branoza.BranoZaOneAndroid.activity.Main.MainActivity;
import com.branoza.BranoZaOneAndroid.fragment.Auth.LoginFragment;
import com.branoza.BranoZaOneAndroid.fragment.Auth.RegisterFragment;
import com.branoza.BranoZaOneAndroid.service.NotificationDataStorage;
import com.branoza.BranoZaOneAndroid.utils.Intents;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;

public class LoginActivity extends FragmentActivity {

	/* ------------------------------------------------------
	 * Static:
	 * ------------------------------------------------------ */

	public static final String KEY_LOGIN = "com.branoza.BranoZaOne.activity.started.LoginActivity.LOGIN";
	/**
	 * Both keys are boolean intent extras read in onCreate, and KEY_LOGIN takes precedence when
	 * both are set.
	 */
	public static final String KEY_SIGNUP = "com.branoza.BranoZaOne.activity.started.LoginActivity.SIGNUP";



	/* ------------------------------------------------------
	 * Created:
	 * ------------------------------------------------------ */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// --- Check if already authorized.
		boolean bAuthorized = (savedInstanceState == null);
		// Only a fresh create redirects. A recreated activity rebuilds the form even when the user
		// is authorized.
		bAuthorized = bAuthorized && UserPreferences.getInstance().isAuthorized();

		if (bAuthorized) {
			startMainActivity(true);
			return;
		}

		setContentView(R.layout.activity_login);

		// --- Show login/Signup screen.
		boolean bShowLogin = getIntent().getBooleanExtra(KEY_LOGIN, false);

		// Register is shown only when KEY_SIGNUP is true and KEY_LOGIN is not. With both true, or
		// with neither extra present, the login fragment is shown.
		if (getIntent().getBooleanExtra(KEY_SIGNUP, false) && !bShowLogin) {
			replaceFragment(RegisterFragment.newInstance());
		}
		else {
			replaceFragment(LoginFragment.newInstance());
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}



	/* ------------------------------------------------------
	 * Fragment controls:
	 * ------------------------------------------------------ */

	public void setFragment(Fragment fragment) {
		replaceFragment(fragment);
	}



	/* ------------------------------------------------------
	 * Internal methods:
	 * ------------------------------------------------------ */

	private void startMainActivity(boolean bTryingNotification) {

		// --- Check for notification.
		if (bTryingNotification && getIntent().hasExtra(Intents.FMN_ACTION_TITLE)) {
			String strMessage = getIntent().getStringExtra(Intents.FMN_ACTION_TITLE);
			// onCreate calls this only with true, so an FMN_ACTION_TITLE extra, when present, is
			// stored before MainActivity starts.
			NotificationDataStorage.getInstance(this).setNotificationData(strMessage);
		}

		// --- Start MainActivity.
		Intent oIntent = new Intent(LoginActivity.this, MainActivity.class);
		startActivity(oIntent);

		// --- Finish activity.
		finish();
	}
}
