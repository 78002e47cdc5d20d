/*
 * Shows an events summary list under a header image and opens a details screen for a tapped event.
 * Each onStart sends two requests: the summary, with a loading dialog, and the header picture,
 * without one. The summary reply replaces lsEvents and refills the adapter. The picture reply
 * loads the first item's menuImg into the header. A swipe fetches only the summary again, and
 * either request's failure clears the dialog and spinner.
 */
package com.branoza.BranoZaOneAndroid.fragment.Events;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Events.EventDetailsActivity;
import com.branoza.BranoZaOneAndroid.adapter.EventsSummaryAdapter;
import com.branoza.BranoZaOneAndroid.fragment.Root.RootFragment;
import com.branoza.BranoZaOneAndroid.http.httpHelper.EventHttp;
import com.branoza.BranoZaOneAndroid.http.httpHelper.EventsSummaryPictureHttp;
import com.branoza.BranoZaOneAndroid.model.Event;
import com.branoza.BranoZaOneAndroid.model.EventItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class EventsSummaryFragment extends RootFragment implements SwipeRefreshLayout.OnRefreshListener, EventHttp.HttpCall, EventsSummaryPictureHttp.HttpCall {

    private ListView lvEvents;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EventsSummaryAdapter adapter;
    private TextView tvTitle;
    private TextView tvDate;
    private TextView tvType;
    private ImageView headerImageView;
    /**
     * Replaced wholesale by onResponseData; click positions index the same list the adapter was
     * given.
     */
    private List<Event> lsEvents = new ArrayList<>();

    public static EventsSummaryFragment newInstance() {
        EventsSummaryFragment fragment = new EventsSummaryFragment();

        return fragment;
    }

    public EventsSummaryFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvTitle = view.findViewById(R.id.fragment_events_summary_tv_title);
        headerImageView = view.findViewById(R.id.headerImageView);
        tvDate = view.findViewById(R.id.fragment_events_summary_tv_date);
        tvType = view.findViewById(R.id.fragment_events_summary_tv_event_type);

        lvEvents = view.findViewById(R.id.fragment_events_summary_listview);

        adapter = new EventsSummaryAdapter(getActivity());

        lvEvents.setAdapter(adapter);
        lvEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped Event is passed whole to the details screen under its key.
                Event event = lsEvents.get(i);
                Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
                intent.putExtra(EventDetailsActivity.KEY_EVENT, event);
                getActivity().startActivity(intent);
            }
        });

        swipeRefreshLayout = view.findViewById(R.id.fragment_events_summary_swipe);
        swipeRefreshLayout.setOnRefreshListener(this);

        view.findViewById(R.id.fragment_events_summary_btn_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    protected int getFragmentViewResId() {
        return R.layout.fragment_events_summary;
    }

    @Override
    public void onStart() {
        super.onStart();

        setTitleImage(R.drawable.logo_headonly);

        // Both requests run on every start, including a return from the details screen.
        submitRetrieveEvents(true);
        submitRetrievePicture(true);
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
    public void onRefresh() {
        // Fetches only the summary again, without the loading dialog; the header picture is not
        // reloaded.
        submitRetrieveEvents(false);
    }

    private void hideRefreshIndicator() {
        post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void displayListView() {
        adapter.setItems(lsEvents);
        adapter.notifyDataSetChanged();
    }

    private void submitRetrieveEvents(boolean showLoading) {
        if(showLoading) {
            showLoadingDialog();
        }
        EventHttp.retrieveEventsSummary(getActivity(), this);
    }

    private void submitRetrievePicture(boolean showLoading) {
        // No loading dialog is shown for the picture request, whatever showLoading is.
        EventsSummaryPictureHttp.retrieveEventsSummaryPicture(getActivity(), this);
    }

    @Override
    public void onFailure() {
        // Any failed request clears the dialog and spinner and shows a connection toast.
        dismissLoadingDialog();
        hideRefreshIndicator();
        toastMessage("Please check your internet connection.");
    }

    @Override
    public void onSuccess(ResponseBody response) {
        // Only clears the indicators; the summary data arrives in onResponseData.
        dismissLoadingDialog();
        hideRefreshIndicator();
    }

    @Override
    public void onResponsePicture(List<EventItem> items) {
        // The header uses the first item's menuImg; with no item it keeps its image.
        if (!items.isEmpty()) {
            Picasso.get().load(items.get(0).menuImg).into(headerImageView);
        }
    }

    @Override
    public void onResponseData(List<Event> events) {
        dismissLoadingDialog();

        hideRefreshIndicator();

        // Keeps the received list itself, so click positions match what displayListView gives the
        // adapter.
        lsEvents = events;

        displayListView();
    }
}
