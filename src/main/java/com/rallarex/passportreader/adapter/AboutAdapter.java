/*
 * Feeds a ListView with one plain black TextView per string, sizing each row from the width and
 * height given to the constructor instead of from a layout.
 */
package com.rallarex.passportreader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The About screen's list: one row per item text, sized from the screen.
 */
public class AboutAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;
    private int width;
    private int height;

    public AboutAdapter(Context context, List<String> items, int width, int height) {
        this.context = context;
        this.items = items;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView. Every property is set again on
        // each call, so a reused row keeps nothing from its last item.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Each row is 6% of the given height, e.g. 120 px for 2000. The left padding is 5% of the
        // width, e.g. 54 px for 1080.
        row.setLayoutParams(new AbsListView.LayoutParams(width, (int) (height * 0.06)));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding((int) (width * 0.05), 0, 0, 0);
        row.setTextColor(Color.BLACK);
        row.setText(items.get(position));
        return row;
    }
}
