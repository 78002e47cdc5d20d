package com.branoza.BranoZaOneAndroid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.branoza.BranoZaOneAndroid.model.EventItem;
import com.branoza.BranoZaOneAndroid.view.cellview.EventsListCellView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the events home, one EventsListCellView per membership or event.
 */
public class EventsListAdapter extends BaseAdapter {

    private final Context context;
    private List<EventItem> items = new ArrayList<>();

    public EventsListAdapter(final Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself, so positions match the caller's list.
     */
    public void setItems(final List<EventItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public EventItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventsListCellView cell = convertView instanceof EventsListCellView
                ? (EventsListCellView) convertView : new EventsListCellView(context);
        cell.displayEvents(getItem(position));
        return cell;
    }
}
