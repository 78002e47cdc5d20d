/*
 * Shows the text of one Messages item passed in through the fragment arguments under BUNDLE_ALERT.
 * newInstance builds the argument bundle, and onViewCreated binds the header title and the message
 * view. onStart reads the message and fills in its text. For an unread message, it also asks
 * FirebaseUtils to move the record identified by the message's mid.
 */
package com.branoza.BranoZaOneAndroid.fragment.Alerts;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.fragment.Root.RootFragment;
import com.branoza.BranoZaOneAndroid.model.Messages;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;

public class MessageViewFragment extends RootFragment {

	/* ------------------------------------------------------
	 * Fields:
	 * ------------------------------------------------------ */

	//
	// Keys.
	//
	public static final String BUNDLE_ALERT = "com.branoza.BranoZaOne.fragment.MessageViewFragment.BUNDLE_ALERT";

	//
	// Views.
	//
	private TextView tvMessage;
	private ImageView ivAlerts;

	// Messages model.
	private Messages message;


	/* ------------------------------------------------------
	 * Initialize and set layout:
	 * ------------------------------------------------------ */


	public static MessageViewFragment newInstance(Messages message) {
		// Create instance.
		MessageViewFragment fragment = new MessageViewFragment();

		// Pass message as bundle.
		Bundle arguments = new Bundle(1);
		// The message is stored as a Parcelable, so it comes back whenever the fragment is
		// recreated from its arguments.
		arguments.putParcelable(BUNDLE_ALERT, message);
		fragment.setArguments(arguments);

		return fragment;
	}


	@Override
	protected int getFragmentViewResId() {
		return R.layout.fragment_message_view;
	}



	/* ------------------------------------------------------
	 * Created:
	 * ------------------------------------------------------ */


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		//
		// Init views.
		//
		final TextView tvtitle = view.findViewById(R.id.header_tv_title);
		tvtitle.setText("ALERTS");
		tvMessage = view.findViewById(R.id.fragment_message_view_tv_message);
	}


	@Override
	public void onStart() {
		super.onStart();

		// Get message and fill UI.
		setTitleImage(R.drawable.logo_headonly);

		// This is read in onStart, so it runs every time the fragment starts. isRead comes from
		// the arguments and is not updated here, so an unread message triggers the move again on
		// each start.
		message = getArguments().getParcelable(BUNDLE_ALERT);

		// A missing argument leaves the text view unchanged and skips the Firebase call.
		if (message != null) {
			tvMessage.setText(message.message);

			// --- Change user read status.
			if (!message.isRead) {
				FirebaseUtils.getInstance().moveFirebaseRecord(message.mid);
			}
		}
	}



	@Override
	public void onResume() {
		super.onResume();
	}



	@Override
	public void onPause() {
		super.onPause();
	}
}
