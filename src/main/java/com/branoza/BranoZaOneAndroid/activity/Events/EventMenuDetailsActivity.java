package com.branoza.BranoZaOneAndroid.activity.Events;

import android.os.Bundle;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Base.FragmentActivity;
import com.branoza.BranoZaOneAndroid.fragment.Events.EventMenuDetailsFragment;
import com.branoza.BranoZaOneAndroid.model.EventItem;

/**
 * Hosts the menu of the location given in the EVENT extra.
 */
public class EventMenuDetailsActivity extends FragmentActivity {

	public static final String KEY_EVENT = "com.branoza.BranoZaOne.activity.EventMenuDetailsActivity.EVENT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);

		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			EventItem oEventItem = getIntent().getParcelableExtra(KEY_EVENT);
			replaceFragment(EventMenuDetailsFragment.newInstance(oEventItem, oEventItem.locationId));
		}
	}
}
