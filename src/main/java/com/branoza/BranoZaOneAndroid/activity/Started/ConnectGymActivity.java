/*
 * Hosts the gym-connection flow. On a fresh launch with a stored authorization it forwards
 * straight to MainActivity, carrying along any notification title. Otherwise it shows the
 * activity_login layout with a back-arrow toolbar and a ConnectGymFragment. Other fragments are
 * swapped in through setFragment, which delegates to the base replaceFragment. Whenever the
 * activity pauses or stops, closeFragment signs out through FirebaseUtils and resets
 * UserPreferences.
 */
package com.branoza.BranoZaOneAndroid.activity.Started;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Base.FragmentActivity;
import com.branoza.BranoZaOneAndroid.activity.Main.MainActivity;
import com.branoza.BranoZaOneAndroid.fragment.Registration.ConnectGymFragment;
import com.branoza.BranoZaOneAndroid.service.NotificationDataStorage;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.branoza.BranoZaOneAndroid.utils.Intents;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;

public class ConnectGymActivity extends FragmentActivity {

	//
	// Views.
	//
	private Toolbar activity_fragment_toolbar;




	/* ------------------------------------------------------
	 * Created:
	 * ------------------------------------------------------ */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// --- Check if already authorized.
		boolean bAuthorized = (savedInstanceState == null);
		// The redirect happens only on a fresh create. When the activity is recreated with saved
		// state, the form is shown even if the user is authorized.
		bAuthorized = bAuthorized && UserPreferences.getInstance().isAuthorized();

		if (bAuthorized) {
			startMainActivity(true);
			// Returning here skips setContentView, so no layout is inflated for an activity that
			// has already called finish.
			return;
		}

		setContentView(R.layout.activity_login);
		setUpToolBar();


		replaceFragment(ConnectGymFragment.newInstance());
	}



	public void setUpToolBar(){

		// This has to come before getSupportActionBar below, which returns the bar installed here.
		setSupportActionBar(findViewById(R.id.activity_fragment_toolbar));
		activity_fragment_toolbar=findViewById(R.id.activity_fragment_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		Window window = getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// draw the system bar backgrounds:
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


		setTitleImage(R.drawable.logo_headonly);
		// The home button enabled above is handled in onOptionsItemSelected, which finishes the
		// activity.
		activity_fragment_toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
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
			// The title is handed to NotificationDataStorage before MainActivity is started.
			NotificationDataStorage.getInstance(this).setNotificationData(strMessage);
		}

		// --- Start MainActivity.
		Intent oIntent = new Intent(ConnectGymActivity.this, MainActivity.class);
		startActivity(oIntent);

		// --- Finish activity.
		finish();
	}




	@Override
	protected void onPause() {
		super.onPause();
		// onPause runs before onStop, so the sign-out and reset happen at the first of these
		// callbacks and then run again at onStop.
		closeFragment(this);
	}


	@Override
	protected void onStop() {
		super.onStop();
		closeFragment(this);
	}



	public static void closeFragment(Activity activity){
		// Signs out through FirebaseUtils first and then resets UserPreferences, using the
		// instances returned by their getInstance methods.
		FirebaseUtils.getInstance().logOut();
		UserPreferences.getInstance().reset();
	}


}
