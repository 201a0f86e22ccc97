/*
 * Backs a picture grid for a report form: one cell for each LocalMedia in the list and, while the
 * list holds fewer than selectMax, one extra add cell at the end. Both kinds share one layout.
 * onBindViewHolder decides by position which kind to draw: it either loads the picture file with
 * Glide or shows the add icon, whose tap goes to the listener.
 */
package com.netease.nim.uikit.business.team.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nim.uikit.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The report's pictures: one cell per picked picture, then an "add" cell while fewer than the
 * maximum are picked; tapping it asks the listener for more.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    private static final int TYPE_ADD = 1, TYPE_PICTURE = 2;

    private final LayoutInflater inflater;
    private final onAddPicClickListener listener;
    /**
     * setList keeps the caller's list itself and does not notify, so the caller must call a notify
     * method afterwards for the grid to redraw.
     */
    private List<LocalMedia> list = new ArrayList<>();
    private int selectMax = 9;

    public GridImageAdapter(Context context, onAddPicClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    @Override
    public int getItemCount() {
        // With selectMax 9, three pictures give four cells, the last being the add cell; nine
        // pictures give nine cells and no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // When the list is full there is no cell at index list.size(), so every position is a
        // picture.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.grid_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            // Cancels any Glide load left on a recycled picture cell, so it cannot later overwrite
            // the add icon.
            Glide.with(holder.image).clear(holder.image);
            holder.image.setImageResource(R.drawable.report_add_picture);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddPicClick();
                }
            });
        } else {
            Glide.with(holder.image).load(new File(list.get(position).getPath())).into(holder.image);
            // Drops the add cell's click listener that this recycled view may still carry.
            holder.itemView.setOnClickListener(null);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.fiv);
        }
    }
}
