/*
 * Builds each alerts row as an AlertsCellView showing the message at that position, reusing the
 * recycled row when it is one.
 */
package com.branoza.BranoZaOneAndroid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.branoza.BranoZaOneAndroid.model.Messages;
import com.branoza.BranoZaOneAndroid.view.cellview.AlertsCellView;

/**
 * Rows of the alerts list, one AlertsCellView per message.
 */
public class AlertsAdapter extends ItemsAdapter<Messages> {

    public AlertsAdapter(final Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view of any other type is passed over for a fresh cell. The cell is refilled
        // every time, so a reused row shows no earlier message.
        AlertsCellView cell = convertView instanceof AlertsCellView
                ? (AlertsCellView) convertView : new AlertsCellView(context);
        cell.displayMessage(getItem(position));
        return cell;
    }
}
