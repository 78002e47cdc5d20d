package com.branoza.BranoZaOneAndroid.view.cellview;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.model.EventItem;
import com.squareup.picasso.Picasso;

/**
 * Cell view to display a event item.
 *
 */
public final class EventsListCellView extends LinearLayout {

    private Context mContext;
    private TextView tvComingSoon;
    private TextView tvTitle;
    private TextView tvDetails;
    private TextView titleListEventTextView;
    private LinearLayout titleListEventLinearLayout;
    private ImageView ivEventBackground;

    /**
     * Creates a new instance of {@code EventsListCellView}.
     *
     * @param context A {@link Context} to work with
     */
    public EventsListCellView(final Context context) {
        super(context);

        mContext = context;
        initLayout();
    }

    /**
     * Displays {@link EventItem} on the cell.
     *
     * @param eventsModel A {@link EventItem} instance to display
     */
    public void displayEvents(final EventItem eventsModel) {
        tvTitle.setText(eventsModel.locationName);

        tvDetails.setText(eventsModel.menuDescription);

        // A null menuImg would throw here; an empty string shows the bundled placeholder instead
        // of loading from the network.
        if (!eventsModel.menuImg.equals("")) {
            Picasso.get().load(eventsModel.menuImg).into(ivEventBackground);
        }else {
            // Setting the placeholder also replaces any image left from an earlier item when the
            // cell is reused, and a load still pending for that item is cancelled.
            Picasso.get().cancelRequest(ivEventBackground);
            ivEventBackground.setImageResource(R.drawable.sample);
        }

        // Only 0 and 1 are handled. Any other value leaves the section header's visibility as it
        // was.
        if (eventsModel.isFirstItem == 0) {
            titleListEventLinearLayout.setVisibility(GONE);
        } else if (eventsModel.isFirstItem == 1) {
            titleListEventLinearLayout.setVisibility(VISIBLE);
            // The section title is written only when the header is shown.
            titleListEventTextView.setText(eventsModel.sectorTittle);
        }
    }

    private void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.view_events_group_cell, this);

        // The horizontal and top padding come from the same dimension resource. The bottom padding
        // is zero.
        final int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.default_margin_small);
        final int topMarginAndPadding = getResources().getDimensionPixelSize(R.dimen.default_margin_small);
        setPadding(horizontalMargin, topMarginAndPadding, horizontalMargin, 0);

        // Must run after inflate() above, or every lookup returns null.
        tvComingSoon = findViewById(R.id.view_events_group_cell_tv_coming_soon);
        tvTitle = findViewById(R.id.view_events_group_cell_tv_title);
        tvDetails = findViewById(R.id.view_events_group_cell_tv_details);
        titleListEventTextView = findViewById(R.id.titleListEventTextView);
        ivEventBackground = findViewById(R.id.view_events_group_cell_iv_bg);
        titleListEventLinearLayout = findViewById(R.id.titleListEventLinearLayout);
    }
}
