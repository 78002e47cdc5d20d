/*
 * Shows one event's location in a screen with a header image, a WebView that loads one of four
 * configured service pages, and a switch that subscribes to notifications for that location. The
 * event arrives as a parcelable argument. Base URLs for the pages come from the Firebase
 * configuration node through two value listeners. One, attached when the view is created, caches
 * all four URLs; the other, attached in onStart, fills the header once the workout URL exists,
 * opens the workouts page and starts watching the stored notification status. Toggling the switch
 * reads the notification endpoint from configuration, writes the Firebase record and posts the
 * change over HTTP, with a loading dialog that the HTTP callbacks close, and onStop and
 * onDestroyView detach the listeners.
 */
package com.branoza.BranoZaOneAndroid.fragment.Events;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Kiosk.KioskActivity;
import com.branoza.BranoZaOneAndroid.fragment.Root.RootFragment;
import com.branoza.BranoZaOneAndroid.http.httpHelper.EventHttp;
import com.branoza.BranoZaOneAndroid.http.request.SubmitNotificationRequest;
import com.branoza.BranoZaOneAndroid.model.Event;
import com.branoza.BranoZaOneAndroid.model.EventItem;
import com.branoza.BranoZaOneAndroid.utils.Constants;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * Acts as its own click listener for the four menu buttons, as the FirebaseUtils callback that
 * reports notification status, and as the EventHttp callback for the notification request.
 */
public class EventMenuDetailsFragment extends RootFragment implements View.OnClickListener, FirebaseUtils.Callback, EventHttp.HttpCall
{
    /**
     * Key under which newInstance stores the EventItem; onStart and onClick read it back from the
     * arguments.
     */
    public static final String BUNDLE_EVENT_MENU = "com.branoza.BranoZaOne.fragment.EventMenuDetailsFragment_EVENT";

    private TextView tvTitle, tvDate;
    private ImageView ivEvent;
    private ImageView ivHeaderList;
    private WebView webView;

    /**
     * Used for the notification record and the status listener calls.
     */
    private FirebaseUtils firebaseUtils = FirebaseUtils.getInstance();

    private Switch swNotify;
    // True while success or failed shows the stored status on the switch.
    private boolean bShowingStatus;
    // Attached from onViewCreated, from onStart and by getEventNotificationStatus, until
    // onDestroyView or onStop.
    private ValueEventListener configurationInfoListener;
    private ValueEventListener configurationListener;
    private ValueEventListener notificationStatusListener;

    private EventItem oEventItem;

    /**
     * Base URLs for the four pages, empty until the listener from retrieveConfigurationInfo fills
     * them; the workout one is also set by the onStart listener. The query is appended directly to
     * each base, so any separator must be part of the configured value.
     */
    private String base_webview_activity_service = "";
    private String base_webview_class_service = "";
    private String base_webview_leaderboard_service = "";
    private String base_webview_workout_service = "";
    private String base_webview_membership_service = "";

    /**
     * Menu buttons; the kiosk button is wired separately in onStart, depending on the user's
     * roles.
     */
    private LinearLayout fragment_event_details_btn_workouts;
    private LinearLayout fragment_event_details_btn_classes;
    private LinearLayout fragment_event_details_btn_leaderboard;
    private LinearLayout fragment_event_details_btn_activity;
    private LinearLayout fragment_kiosk_btn_activity;

    /**
     * Icons inside the menu buttons, switched between gray and teal to mark the selected page.
     */
    private ImageView workoutsImageView;
    private ImageView classesImageView;
    private ImageView leaderboardImageView;
    private ImageView activityImageView;

    public EventMenuDetailsFragment()
    {
        // Required empty public constructor
    }

    public static EventMenuDetailsFragment newInstance()
    {
        EventMenuDetailsFragment fragment = new EventMenuDetailsFragment();
        return fragment;
    }

    /**
     * Stores the event under BUNDLE_EVENT_MENU together with a location string.
     */
    public static EventMenuDetailsFragment newInstance(EventItem oEventItem, String location)
    {
        EventMenuDetailsFragment fragment = new EventMenuDetailsFragment();
        Bundle bundle = new Bundle(1);
        bundle.putParcelable(BUNDLE_EVENT_MENU, oEventItem);
        bundle.putString("location", location);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getFragmentViewResId()
    {
        return R.layout.fragment_menu_event_details;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        this.tvTitle = view.findViewById(R.id.fragment_event_details_tv_title);
        this.tvDate = view.findViewById(R.id.fragment_event_details_tv_date);
        this.ivEvent = view.findViewById(R.id.fragment_event_details_iv_event);
        this.webView = view.findViewById(R.id.fragment_event_details_webview);
        this.swNotify = view.findViewById(R.id.fragment_event_details_sw_notify);
        this.ivHeaderList = view.findViewById(R.id.ivHeaderList);

        workoutsImageView = view.findViewById(R.id.workoutsImageView);
        classesImageView = view.findViewById(R.id.classesImageView);
        leaderboardImageView = view.findViewById(R.id.leaderboardImageView);
        activityImageView = view.findViewById(R.id.activityImageView);

        // This fires on user taps and also on setChecked calls, including those made in success
        // and failed; those only show the stored status, so they send nothing.
        this.swNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (!bShowingStatus) {
                    setEventNotification(isChecked);
                }
            }
        });

        this.fragment_event_details_btn_workouts = view.findViewById(R.id.fragment_event_details_btn_workouts);
        this.fragment_event_details_btn_classes = view.findViewById(R.id.fragment_event_details_btn_classes);
        this.fragment_event_details_btn_leaderboard = view.findViewById(R.id.fragment_event_details_btn_leaderboard);
        this.fragment_event_details_btn_activity = view.findViewById(R.id.fragment_event_details_btn_activity);
        this.fragment_kiosk_btn_activity = view.findViewById(R.id.fragment_kiosk_btn_activity);

        this.fragment_event_details_btn_workouts.setOnClickListener(this);
        this.fragment_event_details_btn_classes.setOnClickListener(this);
        this.fragment_event_details_btn_leaderboard.setOnClickListener(this);
        this.fragment_event_details_btn_activity.setOnClickListener(this);

        // Attaches the listener that caches all base URLs; it stays attached until onDestroyView,
        // so later configuration changes keep the fields current.
        retrieveConfigurationInfo();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Once the workout service URL is known, show the event header and open the workouts page
        configurationListener = FirebaseUtils.getInstance().getFirebaseRef().child(Constants.CONFIGURATION).addValueEventListener(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                // Nothing happens until the configuration node has children, including the workout
                // URL; every later change to the node runs this again and reloads the header and
                // the workouts page.
                if(dataSnapshot.hasChildren())
                {
                    if(dataSnapshot.child("base_webview_workout_service").exists())
                    {
                        base_webview_workout_service = (String) dataSnapshot.child("base_webview_workout_service").getValue();
                        setTitleImage(R.drawable.logo_headonly);

                        // The event is re-read from the arguments on each delivery; without one,
                        // the switch is disabled because there is no location to subscribe to.
                        oEventItem = getArguments().getParcelable(BUNDLE_EVENT_MENU);
                        if(oEventItem != null)
                        {
                            tvTitle.setText(oEventItem.locationName);
                            tvDate.setText("");
                            Picasso.get().load(oEventItem.hqHeaderImg).placeholder(R.drawable.bg_loader).into(ivHeaderList);
                            // class_date is left empty; for example, mid "7" and locationId "12"
                            // append "mid=7&location_id=12&class_date=" to the workout base.
                            String url = base_webview_workout_service + "mid=" + oEventItem.mid + "&location_id=" + oEventItem.locationId + "&class_date=";
                            clearClickedBgItem();
                            setClickedBgItems(R.id.fragment_event_details_btn_workouts);
                            displayWebview(url);

                            // Needs oEventItem set above, since it parses locationId.
                            getEventNotificationStatus();

                            // The kiosk entry is shown only when the stored roles string is
                            // non-empty; its click opens KioskActivity for this event's location.
                            if(UserPreferences.getInstance().getRoles().equals("")){
                                fragment_kiosk_btn_activity.setVisibility(View.GONE);
                            }else{
                                fragment_kiosk_btn_activity.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        Intent intent = new Intent(getActivity(), KioskActivity.class);
                                        intent.putExtra(KioskActivity.KEY_LOCATION, oEventItem.locationId);
                                        getActivity().startActivity(intent);
                                    }
                                });
                            }

                        } else {
                            swNotify.setEnabled(false);
                        }

                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {

            }
        });

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Pairs with the attach in onStart, so each start adds one configuration listener and each
        // stop removes it.
        FirebaseUtils.getInstance().getFirebaseRef().child(Constants.CONFIGURATION).removeEventListener(configurationListener);
        if (notificationStatusListener != null) {
            // The status listener is removed and cleared so that getEventNotificationStatus starts
            // fresh after the next onStart.
            firebaseUtils.removeEventNotificationStatusListener(Integer.parseInt(oEventItem.locationId), notificationStatusListener);
            notificationStatusListener = null;
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Pairs with retrieveConfigurationInfo, called from onViewCreated, which ties the
        // cached-URL listener to the view's lifetime.
        FirebaseUtils.getInstance().getFirebaseRef().child(Constants.CONFIGURATION).removeEventListener(configurationInfoListener);
    }

    /**
     * Resets all four icons to gray; the activity button uses the membership icon.
     */
    public void clearClickedBgItem(){
        workoutsImageView.setImageResource(R.drawable.final_menu_icon_workouts_gray);
        classesImageView.setImageResource(R.drawable.final_menu_icon_classes_gray);
        leaderboardImageView.setImageResource(R.drawable.final_menu_icon_leaderboard_gray);
        activityImageView.setImageResource(R.drawable.final_menu_icon_membership_gray);
    }

    public void setClickedBgItems(int id){
        // Clears first so only one icon ends up teal; an id outside the four menu buttons leaves
        // all of them gray.
        clearClickedBgItem();
        switch(id){
            case R.id.fragment_event_details_btn_workouts:
                workoutsImageView.setImageResource(R.drawable.final_menu_icon_workouts_teal);
                break;
            case R.id.fragment_event_details_btn_classes:
                classesImageView.setImageResource(R.drawable.final_menu_icon_classes_teal);
                break;
            case R.id.fragment_event_details_btn_leaderboard:
                leaderboardImageView.setImageResource(R.drawable.final_menu_icon_leaderboard_teal);
                break;
            case R.id.fragment_event_details_btn_activity:
                activityImageView.setImageResource(R.drawable.final_menu_icon_membership_teal);
                break;
        }
    }

    @Override
    public void onClick(View view)
    {
        // The event is read from the arguments here. Without one there is no page to open.
        oEventItem = getArguments().getParcelable(BUNDLE_EVENT_MENU);
        if (oEventItem == null) {
            return;
        }
        // Highlights before loading, so the icon matches the page being opened.
        setClickedBgItems(view.getId());
        switch (view.getId())
        {
            // The three location pages share the query form used by the initial workouts load in
            // onStart.
            case R.id.fragment_event_details_btn_workouts:
                displayWebview(base_webview_workout_service + "mid=" + oEventItem.mid + "&location_id=" + oEventItem.locationId + "&class_date=");
                break;
            case R.id.fragment_event_details_btn_classes:
                displayWebview(base_webview_class_service + "mid=" + oEventItem.mid + "&location_id=" + oEventItem.locationId + "&class_date=");
                break;
            case R.id.fragment_event_details_btn_leaderboard:
                displayWebview(base_webview_leaderboard_service + "mid=" + oEventItem.mid + "&location_id=" + oEventItem.locationId + "&class_date=");
                break;
            // The activity button opens the membership page, which takes only mid, with no
            // location or date.
            case R.id.fragment_event_details_btn_activity:
                displayWebview(base_webview_membership_service + "mid=" + oEventItem.mid);
                break;
        }
    }

    /**
     * Required by FirebaseUtils.Callback; nothing here reacts to it.
     */
    @Override
    public void withDatabaseRef(DataSnapshot dataSnapshot) {

    }

    private void retrieveConfigurationInfo()
    {

        configurationInfoListener = FirebaseUtils.getInstance().getFirebaseRef().child(Constants.CONFIGURATION).addValueEventListener(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                // Only keys present in the snapshot overwrite a field, so a missing key keeps its
                // earlier value or the empty default.
                if(dataSnapshot.hasChildren())
                {
                    if(dataSnapshot.child("base_webview_membership_service").exists())
                    { base_webview_membership_service = (String) dataSnapshot.child("base_webview_membership_service").getValue(); }
                    if(dataSnapshot.child("base_webview_class_service").exists())
                    { base_webview_class_service = (String) dataSnapshot.child("base_webview_class_service").getValue(); }
                    if(dataSnapshot.child("base_webview_leaderboard_service").exists())
                    { base_webview_leaderboard_service = (String) dataSnapshot.child("base_webview_leaderboard_service").getValue(); }
                    if(dataSnapshot.child("base_webview_workout_service").exists())
                    { base_webview_workout_service = (String) dataSnapshot.child("base_webview_workout_service").getValue(); }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {

            }
        });

    }

    /**
     * Each toggle reads "configuration" once and calls submitNotification once.
     */
    private void setEventNotification(boolean subscribe)
    {
        FirebaseUtils.getInstance().getFirebaseRef().child(Constants.CONFIGURATION).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if(dataSnapshot.hasChildren())
                {
                    // The endpoint is read at toggle time rather than from a cached field; if the
                    // node has no children, no request is made and no dialog is shown.
                    String url = (String) dataSnapshot.child(Constants.BASE_NOTIFICATION_NODE).getValue();
                    submitNotification(url, subscribe);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {

            }
        });
    }

    private void submitNotification(String url, boolean subscribe)
    {
        // The dialog opened here is closed by onSuccess, onFailure or onResponseData, or by a
        // WebView navigation.
        showLoadingDialog();
        // locationId is a string; Integer.parseInt throws NumberFormatException if it is not a
        // decimal integer.
        int locationId = Integer.parseInt(oEventItem.locationId);
        if (subscribe) {
            // The Firebase record is written before the HTTP request and does not depend on its
            // outcome.
            firebaseUtils.createEventNotification(locationId);
        } else {
            firebaseUtils.deleteEventNotification(locationId);
        }
        // This fragment receives the HTTP result through its EventHttp.HttpCall methods.
        EventHttp.submitEventNotification(url, new SubmitNotificationRequest(oEventItem.locationId,
                UserPreferences.getInstance().getUuid(), subscribe), this);
    }

    private void displayWebview(String url)
    {
        // Each call re-applies the settings and a fresh client before loading, so the first page
        // opened does not depend on any earlier setup.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new EventWebViewClient());
        webView.loadUrl(url);
    }

    private class EventWebViewClient extends WebViewClient {

        /**
         * Loading the URL here and returning true keeps every navigation inside this WebView, and
         * it also closes any loading dialog that is still showing.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            dismissLoadingDialog();
            return true;
        }
    }

    @Override
    public void success(FirebaseUser oUser)
    {
        // setChecked notifies the change listener before returning, and only when the state
        // changes, so the flag must wrap the call to keep it from being taken as a user toggle and
        // sent back.
        bShowingStatus = true;
        swNotify.setChecked(true);
        bShowingStatus = false;
    }

    @Override
    public void failed()
    {
        // Same guard as in success, this time showing the unsubscribed state.
        bShowingStatus = true;
        swNotify.setChecked(false);
        bShowingStatus = false;
    }

    @Override
    public void onFailure() {
        // Each HTTP outcome only closes the dialog; the switch keeps the state the user chose, and
        // the Firebase record written in submitNotification is left as it is.
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(ResponseBody responseBody) {

        dismissLoadingDialog();
    }


    @Override
    public void onResponseData(List<Event> events) {
        dismissLoadingDialog();
    }


    private void getEventNotificationStatus()
    {
        // Each configuration delivery calls this; the status listener of the one before goes.
        if (notificationStatusListener != null) {
            firebaseUtils.removeEventNotificationStatusListener(Integer.parseInt(oEventItem.locationId), notificationStatusListener);
        }
        // The returned listener is kept so that the next call or onStop can remove it.
        notificationStatusListener = firebaseUtils.getEventNotificationStatus(Integer.parseInt(oEventItem.locationId), this);
    }
}
