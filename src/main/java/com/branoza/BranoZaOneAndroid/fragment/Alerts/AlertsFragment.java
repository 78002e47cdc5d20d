package com.branoza.BranoZaOneAndroid.fragment.Alerts;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.adapter.AlertsAdapter;
import com.branoza.BranoZaOneAndroid.fragment.Root.RootFragment;
import com.branoza.BranoZaOneAndroid.model.Messages;
import com.branoza.BranoZaOneAndroid.utils.Constants;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.branoza.BranoZaOneAndroid.utils.comparator.MessagesComparator;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the current user's notifications under notifications/receivers/<uuid>, merging the read
 * and unread children into one sorted list.
 */
public class AlertsFragment extends RootFragment implements SwipeRefreshLayout.OnRefreshListener {

	/* ------------------------------------------------------
	 * Fields:
	 * ------------------------------------------------------ */

	// Adapter.
	private AlertsAdapter adapter;
	// List of Messages.
	private List<Messages> lsMessage = new ArrayList<>();
	//
	// Views.
	//
	private SwipeRefreshLayout swipeRefreshLayout;
	// Listener of the last load, removed by the next load and by onDestroyView.
	private DatabaseReference messagesRef;
	private ValueEventListener messagesListener;



	/* ------------------------------------------------------
	 * Initialize and set layout:
	 * ------------------------------------------------------ */

	public static AlertsFragment newInstance() {
		return new AlertsFragment();
	}

	@Override
	protected int getFragmentViewResId() {
		return R.layout.fragment_alerts;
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
		ListView oListView = view.findViewById(R.id.fragment_alerts_listview);

		// --- Create adapter.
		oListView.setAdapter(adapter = new AlertsAdapter(getActivity()));

		//
		// Listeners.
		//

		// --- OnItemClickListener.
		oListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> oAdapterView, View cell, int position, long id) {

				// Get selected message and push message view fragment.
				Messages message = lsMessage.get(position);
				// Position indexes lsMessage, so lsMessage must stay in the same order as the
				// items given to the adapter.
				pushMessage(message);
			}
		});

		// --- Swipe refresh layout.
		swipeRefreshLayout = view.findViewById(R.id.fragment_alerts_swiperefresh);
		// Pull to refresh reloads via getAllMessages(false), without the loading dialog.
		swipeRefreshLayout.setOnRefreshListener(this);

		// --- Load the messages into this view's adapter.
		getAllMessages(true);
	}




	@Override
	public void onStart() {
		super.onStart();
		setTitleImage(R.drawable.logo_headonly);
	}

	@Override
	public void onResume() {
		super.onResume();
	}



	@Override
	public void onPause() {
		super.onPause();
	}



	@Override
	public void onDestroyView() {
		super.onDestroyView();
		removeMessagesListener();
	}



	@Override
	public void onRefresh() {
		getAllMessages(false);
	}



	/* ------------------------------------------------------
	 * Navigation:
	 * ------------------------------------------------------ */

	private void pushMessage(Messages message) {
		// Create message view fragment and push.
		final Fragment oFragment = MessageViewFragment.newInstance(message);

		// The push is posted instead of running inside the click callback.
		post(new Runnable() {
			@Override
			public void run() {
				pushFragment(oFragment);
			}
		});
	}



	/* ------------------------------------------------------
	 * Internal methods:
	 * ------------------------------------------------------ */

	private void hideRefreshIndicator() {
		// Called from the database callbacks, so the indicator is reset through post.
		post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}


	private void displayListView() {
		// Set data and notify adapter.
		adapter.setItems(lsMessage);
		adapter.notifyDataSetChanged();
	}



	//
	// Get all Notification messages.
	//
	private void getAllMessages(boolean bShowDialog) {

		if (bShowDialog) {
			showLoadingDialog();
		}

		String strUuid = UserPreferences.getInstance().getUuid();
		removeMessagesListener();

		// addValueEventListener stays attached. onDataChange runs for the first load and again on
		// every later change under this path, until the listener is removed.
		messagesRef = FirebaseUtils.getInstance().getFirebaseRef()
				.child(Constants.NOTIFICATION).child(Constants.RECEIVER)
				.child(strUuid);
		messagesListener = messagesRef.addValueEventListener(new ValueEventListener() {

					@Override
					public void onDataChange(DataSnapshot dataSnapshot) {
						hideRefreshIndicator();
						dismissLoadingDialog();

						// Get DataSnapshot reference for read and unread records.
						DataSnapshot readSnapshot = dataSnapshot.child(Constants.READ);
						// A missing read or unread node gives an empty snapshot with no children,
						// so either part may add nothing.
						DataSnapshot unreadSnapshot = dataSnapshot.child(Constants.UNREAD);
						// List of messages.
						List<Messages> messages = new ArrayList<Messages>();

						// Loop read records.
						for (DataSnapshot currentSnapshot : readSnapshot.getChildren()) {
							// Create message - setting read records as true.
							Messages message = new Messages(currentSnapshot);
							// isRead is set by which node the record sits under, overriding
							// whatever the record holds.
							message.isRead = true;
							messages.add(message);
						}

						// Loop unread records.
						for (DataSnapshot currentSnapshot : unreadSnapshot.getChildren()) {
							// Create message - setting unread records as false.
							Messages message = new Messages(currentSnapshot);
							message.isRead = false;
							messages.add(message);
						}

						// Sort the list.
						Collections.sort(messages, new MessagesComparator());
						// Set list to global variable and display view.
						lsMessage = messages;
						// Before sorting, read records come first. The final order is decided by
						// MessagesComparator. The field is replaced with a new list, not changed
						// in place.
						displayListView();
					}

					@Override
					public void onCancelled(DatabaseError databaseError) {
						// On cancel the indicators close and the previous list stays shown.
						hideRefreshIndicator();
						dismissLoadingDialog();
					}
				});
	}



	private void removeMessagesListener() {
		if (messagesListener != null) {
			messagesRef.removeEventListener(messagesListener);
		}
	}
}
