package com.branoza.BranoZaOneAndroid.view.cellview;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.model.Messages;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;

/**
 * Cell view to display a alert item.
 *
 */
public final class AlertsCellView extends LinearLayout {

    private TextView tvMessage;
    private TextView tvDate;
    private ImageView ivAlerts;

    /**
     * Creates a new instance of {@code AlertsCellView}.
     *
     * @param context A {@link Context} to work with
     */
    public AlertsCellView(final Context context) {
        super(context);

        initLayout();
    }

    /**
     * Displays {@link Messages} on the cell.
     *
     * @param messages A {@link Messages} item to display
     */
    public void displayMessage(final Messages messages) {
        // Every field is set on each call, because the cell can be reused for another message.
        tvMessage.setText(messages.message);
        tvDate.setText("Posted: "
                + CommonUtils.timestampToSmartString(messages.sentDate));
        // Unread messages get the highlight color, and read ones are set back to white, so a
        // reused cell does not keep a stale highlight.
        setBackgroundResource(messages.isRead ? R.color.white
                : R.color.colorHighlightCell);

    }


    private void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
        // Inflates into this view, so the lookups below have to come after this call.
        inflate(getContext(), R.layout.view_alerts_cell, this);
        tvMessage = findViewById(R.id.view_alerts_cell_tv_message);
        tvDate = findViewById(R.id.view_alerts_cell_tv_date);
        ivAlerts = findViewById(R.id.view_alerts_cell_iv_alert);
    }
}
