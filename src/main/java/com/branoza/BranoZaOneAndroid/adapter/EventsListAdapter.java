/*
 * Builds each row of the events home as an EventsListCellView that shows the EventItem at its
 * position.
 */
package com.branoza.BranoZaOneAndroid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.branoza.BranoZaOneAndroid.model.EventItem;
import com.branoza.BranoZaOneAndroid.view.cellview.EventsListCellView;

/**
 * Rows of the events home, one EventsListCellView per membership or event.
 */
public class EventsListAdapter extends ItemsAdapter<EventItem> {

    public EventsListAdapter(final Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused only when it is already an EventsListCellView. displayEvents
        // rewrites the cell for the new position, so a recycled row does not keep its last item.
        EventsListCellView cell = convertView instanceof EventsListCellView
                ? (EventsListCellView) convertView : new EventsListCellView(context);
        cell.displayEvents(getItem(position));
        return cell;
    }
}
