/*
 * Hosts the events summary fragment in the shared fragment container.
 */
package com.branoza.BranoZaOneAndroid.activity.Events;

import android.os.Bundle;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Base.FragmentActivity;
import com.branoza.BranoZaOneAndroid.fragment.Events.EventsSummaryFragment;

/**
 * Hosts the events summary.
 */
public class EventSummaryActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);

		// Only a fresh start adds the fragment. A recreated activity keeps the one the fragment
		// manager restores instead of getting a new instance.
		if (savedInstanceState == null) {
			replaceFragment(EventsSummaryFragment.newInstance());
		}
	}
}
