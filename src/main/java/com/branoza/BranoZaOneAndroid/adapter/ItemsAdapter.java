package com.branoza.BranoZaOneAndroid.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over the caller's own list; subclasses make the rows.
 */
public abstract class ItemsAdapter<T> extends BaseAdapter {

    protected final Context context;
    private List<T> items = new ArrayList<>();

    protected ItemsAdapter(final Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself, so positions match the caller's list.
     */
    public void setItems(final List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
