package com.branoza.BranoZaOneAndroid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.branoza.BranoZaOneAndroid.model.Messages;
import com.branoza.BranoZaOneAndroid.view.cellview.AlertsCellView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the alerts list, one AlertsCellView per message.
 */
public class AlertsAdapter extends BaseAdapter {

    private final Context context;
    private List<Messages> items = new ArrayList<>();

    public AlertsAdapter(final Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself, so positions match the caller's list.
     */
    public void setItems(final List<Messages> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Messages getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlertsCellView cell = convertView instanceof AlertsCellView
                ? (AlertsCellView) convertView : new AlertsCellView(context);
        cell.displayEvents(getItem(position));
        return cell;
    }
}
