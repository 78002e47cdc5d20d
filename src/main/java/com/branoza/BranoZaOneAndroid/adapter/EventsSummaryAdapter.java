/*
 * Inflates view_events_summary_cell rows and fills their three text views from the Event at each
 * position.
 */
package com.branoza.BranoZaOneAndroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.model.Event;

/**
 * Rows of the events summary: each event's name, date and type.
 */
public class EventsSummaryAdapter extends ItemsAdapter<Event> {

    public EventsSummaryAdapter(final Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list is passed as parent with attachToRoot false, so the row gets the list's layout
        // params but is not attached here. With a single row type, any recycled convertView
        // already has this layout.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.view_events_summary_cell, parent, false);
        // All three fields are set on every call, so a reused row shows nothing from its earlier
        // event.
        Event event = getItem(position);
        ((TextView) row.findViewById(R.id.view_events_summary_cell_tv_name)).setText(event.eventName);
        ((TextView) row.findViewById(R.id.view_events_summary_cell_tv_date)).setText(event.eventDate);
        ((TextView) row.findViewById(R.id.view_events_summary_cell_tv_type)).setText(event.eventType);
        return row;
    }
}
