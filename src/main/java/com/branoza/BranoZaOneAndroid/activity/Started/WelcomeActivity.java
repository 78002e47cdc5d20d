package com.branoza.BranoZaOneAndroid.activity.Started;

import android.os.Bundle;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Base.FragmentActivity;
import com.branoza.BranoZaOneAndroid.fragment.Auth.WelcomeFragment;

/**
 * Hosts the welcome tour shown on a first start.
 */
public class WelcomeActivity extends FragmentActivity {

	/* ------------------------------------------------------
	 * Created:
	 * ------------------------------------------------------ */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		// A restored instance keeps the fragment the fragment manager brings back.
		if (savedInstanceState == null) {
			replaceFragment(WelcomeFragment.newInstance());
		}
	}
}
