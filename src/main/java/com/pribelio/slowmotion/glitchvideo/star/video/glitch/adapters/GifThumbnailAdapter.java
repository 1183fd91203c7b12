/*
 * Shows one thumbnail per FrameMarker in a RecyclerView, loading each bitmap from a ThumbnailCache
 * by the marker's timestamp. The list and the cache arrive together at construction, and
 * updateItems can swap both together, after which every row is rebound. release drops the context
 * and the list and has the cache reset and evict its memory, after which getItemCount reports
 * zero.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.thumbnail.FrameMarker;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.thumbnail.ThumbnailCache;

import java.util.ArrayList;

public class GifThumbnailAdapter extends RecyclerView.Adapter<GifThumbnailAdapter.GifViewHolder> {

    private Context context;
    private ArrayList<FrameMarker> items = null;
    private ThumbnailCache imageLoader;
    public int toggleState = 0;

    public GifThumbnailAdapter(Context ctx, ArrayList<FrameMarker> items, ThumbnailCache imageLoader) {
        this.context = ctx;
        this.items = items;

        this.imageLoader = imageLoader;
    }

    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gif_item_view, parent, false);
        return new GifViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GifViewHolder holder, int position) {
        // The grey background shows wherever the bitmap leaves the view uncovered. It is set on
        // every bind, so recycled views get it too.
        holder.thumbnail.setBackgroundColor(Color.parseColor("#575757"));
        holder.thumbnail.setImageBitmap(imageLoader.getFrameAt(items.get(position).getTimestamp()));
    }


    @Override
    public int getItemCount() {
        // A null list, as left by release, counts as an empty list.
        if (this.items != null) {
            return this.items.size();
        } else {
            return 0;
        }
    }

    public void updateItems(ArrayList<FrameMarker> newList, ThumbnailCache imageLoader) {
        this.items = newList;

        this.imageLoader = imageLoader;

        // Each call flips the value between 0 and 1. It starts at 0, so the first update sets it
        // to 1.
        if (this.toggleState == 0) {
            this.toggleState = 1;
        } else {
            this.toggleState = 0;
        }

        // A full rebind is used because the new list may differ from the old one at any position.
        notifyDataSetChanged();
    }

    public class GifViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;

        GifViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        }
    }

    public void release() {

        if (context != null) {
            context = null;
        }

        if (this.items != null) {
            // The adapter keeps the same list object the caller passed in, so clearing it also
            // empties that list for any caller still holding it.
            items.clear();
            items = null;
        }

        if (this.imageLoader != null) {
            // The cache is reset first, then its memory is evicted, and only then is the reference
            // dropped.
            this.imageLoader.reset();
            this.imageLoader.evictMemory();

            imageLoader = null;
        }

    }
}
