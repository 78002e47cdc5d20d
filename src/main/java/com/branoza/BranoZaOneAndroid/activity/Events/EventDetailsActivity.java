/*
 * Reads the Event parcelled under KEY_EVENT from the launching intent and fills the details layout
 * with its name, date, type and description. Picasso loads its image, and the action bar shows a
 * logo image instead of a text title.
 */
package com.branoza.BranoZaOneAndroid.activity.Events;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Base.FragmentActivity;
import com.branoza.BranoZaOneAndroid.model.Event;
import com.squareup.picasso.Picasso;

/**
 * Shows the event given in the EVENT extra.
 */
public class EventDetailsActivity extends FragmentActivity {

	public static final String KEY_EVENT = "com.branoza.BranoZaOne.activity.EventDetailsActivity.EVENT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_details);
		setTitleImage(R.drawable.logo_headonly);

		// The launching intent must carry an Event under KEY_EVENT, since its fields are read
		// straight into the views below.
		Event event = getIntent().getParcelableExtra(KEY_EVENT);
		((TextView) findViewById(R.id.activity_event_details_tv_name)).setText(event.eventName);
		((TextView) findViewById(R.id.activity_event_details_tv_date)).setText(event.eventDate);
		((TextView) findViewById(R.id.activity_event_details_tv_type)).setText(event.eventType);
		((TextView) findViewById(R.id.activity_event_details_tv_description)).setText(event.eventDescription);
		// Picasso shows bg_loader until eventImg has been fetched, then sets the image into the
		// view without blocking onCreate.
		Picasso.get().load(event.eventImg).placeholder(R.drawable.bg_loader)
				.into((ImageView) findViewById(R.id.activity_event_details_iv_image));
	}
}
