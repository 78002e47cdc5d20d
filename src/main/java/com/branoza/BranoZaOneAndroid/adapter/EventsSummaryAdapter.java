package com.branoza.BranoZaOneAndroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.model.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the events summary: each event's name, date and type.
 */
public class EventsSummaryAdapter extends BaseAdapter {

    private final Context context;
    private List<Event> items = new ArrayList<>();

    public EventsSummaryAdapter(final Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself, so positions match the caller's list.
     */
    public void setItems(final List<Event> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Event getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.view_events_summary_cell, parent, false);
        Event event = getItem(position);
        ((TextView) row.findViewById(R.id.view_events_summary_cell_tv_name)).setText(event.eventName);
        ((TextView) row.findViewById(R.id.view_events_summary_cell_tv_date)).setText(event.eventDate);
        ((TextView) row.findViewById(R.id.view_events_summary_cell_tv_type)).setText(event.eventType);
        return row;
    }
}
