/*
 * Shows the chosen image paths as fixed-size cells, plus a trailing add cell while fewer than max
 * are chosen. The paths list is held by reference, so the owner changes it and then notifies the
 * adapter to redraw.
 */
package com.android.jsbcmasterapp.policy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.utils.Utils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * 已选图片，未选满时末尾有一个“添加”格
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.Holder> {

    private Context context;
    private ArrayList<String> paths;
    private int max;
    /**
     * Must be set before the add cell is tapped, because the click lambda calls it without a null
     * check.
     */
    public AddOnclickListener addOnclickListener;

    public interface AddOnclickListener {
        void addImage();
    }

    public PhotoAdapter(Context context, ArrayList<String> paths, int max) {
        this.context = context;
        this.paths = paths;
        this.max = max;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        int size = Utils.dip2px(context, 72);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // The margins are raw pixels, while the cell size is converted from 72dp.
        params.setMargins(6, 6, 6, 6);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(imageView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ImageView imageView = (ImageView) holder.itemView;
        if (position < paths.size()) {
            Glide.with(context).load(new File(paths.get(position))).error(Res.getMipMapID("img_default")).into(imageView);
            // Cells are recycled, so a cell that was once the add cell must lose its click handler
            // here.
            imageView.setOnClickListener(null);
        } else {
            // Cancels any pending image load on a recycled cell, so that load cannot replace the
            // add icon.
            Glide.clear(imageView);
            imageView.setImageResource(android.R.drawable.ic_input_add);
            imageView.setOnClickListener(v -> addOnclickListener.addImage());
        }
    }

    @Override
    public int getItemCount() {
        // For example, 3 paths with max 9 give 4 cells, the last one the add cell. 9 paths give 9
        // cells and no add cell.
        return paths.size() < max ? paths.size() + 1 : paths.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView itemView) {
            super(itemView);
        }
    }
}
