/*
 * Recycles row views for list adapters. get inflates a new row and tags it with its holder, or
 * reads the holder back from a recycled row and updates its position. findView caches each
 * looked-up child by id in a SparseArray, so repeated lookups on a recycled row skip findViewById.
 */
package com.velnetor.normallib.base.viewholder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings("unchecked")
public class ViewHolder {
    private SparseArray<View> views;
    private int position;

    private View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int
            position) {
        this.position = position;
        this.views = new SparseArray<View>();
        // attachToRoot is false, so the parent's layout params apply but the row is not added to
        // the parent here.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        // The tag links the row to its holder, which get reads back when the row is recycled.
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView,
                                 ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        } else {
            // A recycled view must have been created by this class. Any other tag causes a
            // ClassCastException, and a null tag leads to a NullPointerException on the next line.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.position = position;
            return holder;
        }
    }

    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // A null result is cached, but it still reads as a miss, so that id is searched again
            // on every call.
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so a wrong T fails with a ClassCastException at the caller's
        // assignment.
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }
}
