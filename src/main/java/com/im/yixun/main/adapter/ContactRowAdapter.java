/*
 * Backs the plain ListViews of the notice and group screens with Row values that callers replace
 * as a whole through setRows. getView reuses convertView when one is given, fills in the name and
 * desc, hides the item's action view, and loads either the row's account avatar or the default
 * avatar. Every bind sets a new click listener, so a recycled view runs the action of its current
 * row.
 */
package com.im.yixun.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.im.yixun.R;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the contacts screens' lists (groups, notices, search results): avatar, name, a second
 * line; a tap runs the row's action.
 */
public class ContactRowAdapter extends BaseAdapter {

    /** One row; avatarAccount is the user whose avatar shows, or null for the default one. */
    public static class Row {
        final String avatarAccount;
        final String name;
        final String desc;
        final Runnable onClick;

        public Row(String avatarAccount, String name, String desc, Runnable onClick) {
            this.avatarAccount = avatarAccount;
            this.name = name;
            this.desc = desc;
            this.onClick = onClick;
        }
    }

    private final Context context;
    private final List<Row> rows = new ArrayList<>();

    public ContactRowAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies into the adapter's own list, so later changes to newRows are not seen; an empty list
     * empties the view.
     */
    public void setRows(List<Row> newRows) {
        rows.clear();
        rows.addAll(newRows);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay the same across setRows calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.contact_list_item, parent, false);
        final Row row = rows.get(position);
        ((TextView) view.findViewById(R.id.name)).setText(row.name);
        ((TextView) view.findViewById(R.id.desc)).setText(row.desc);
        // The shared layout has an action view these lists never use; hiding it on every bind also
        // covers recycled views.
        view.findViewById(R.id.action).setVisibility(View.GONE);
        HeadImageView head = view.findViewById(R.id.head);
        if (row.avatarAccount != null) {
            head.loadBuddyAvatar(row.avatarAccount);
        } else {
            // The default avatar is loaded explicitly because a recycled view could still show the
            // avatar of an earlier row.
            head.loadAvatar(null);
        }
        // Replaced on every bind, since the view may have been recycled from another position.
        view.setOnClickListener(v -> row.onClick.run());
        return view;
    }
}
