/*
 * Lists themes with a title and a thumbnail, and forwards image taps and preview-button taps to
 * the fragment's listener. Binding asks the ThumbnailLoader for the theme's thumbnail and shows a
 * placeholder colour when none is available yet. When the loader reports a thumbnail,
 * onThumbnailReceived finds the theme with that URL and rebinds its row, which asks the loader
 * again. cancelPendingLoads clears the loader's cache.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnevex.cinema.moviesettings.VZTheme;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.ThemeFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.ThemeNames;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter implements ThumbnailLoader2.OnThumbnailListener {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on every holder coming from createItemViewHolder.
        bindThemeView((ThemeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    Context context;
    /**
     * Kept by reference; count and lookups read this list directly.
     */
    private List<VZTheme> themes;
    private ThemeFragment.IThemePreviewClickListener themeClickListener;
    private ThumbnailLoader thumbnailLoader;

    public ThemeAdapter(Context context,
                        List<VZTheme> themes,
                        ThemeFragment.IThemePreviewClickListener listener) {
        this.context = context;
        this.themes = themes;
        this.themeClickListener = listener;
        // The loader gets this adapter as its thumbnail callback.
        thumbnailLoader = new ThumbnailLoader(this);
    }

    public ThemeViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.single_theme_item, parent, false);
        return new ThemeViewHolder(v);
    }

    public void bindThemeView(final ThemeViewHolder holder, final int position) {
        // The displayed title is a string resource chosen from the theme's identifier.
        holder.titleView.setText(ThemeNames.getThemeNameRes(themes.get(position).getIdentifier()));

        // The click listeners capture the position at bind time, so each rebind replaces them with
        // fresh ones.
        holder.themeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeClickListener.onThemeClick(themes.get(position));
            }
        });

        holder.previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeClickListener.onThemePreviewClick(themes.get(position), holder.themeImage);
            }
        });

        String thumbnailURL = themes.get(position).getThumbnailURL();
        Bitmap bitmap = thumbnailLoader.getServerThumbnail(thumbnailURL);
        // A null bitmap shows the placeholder colour until a later notification rebinds the row.
        if (bitmap == null)
            holder.themeImage.setImageResource(R.color.no_theme_color);
        else
            holder.themeImage.setImageBitmap(bitmap);

    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public void onThumbnailReceived(Bitmap bitmap, String url, int posIndex) {
        Log.d("DZSlideshowThemeAdapter", "onThumbnailReceived: " + bitmap);
        // The row is found by matching the URL, and only the first theme with that URL is
        // refreshed.
        for (int i=0; i<themes.size(); i++) {
           if (themes.get(i).getThumbnailURL().equals(url)) {
            Log.d("DZSlideshowThemeAdapter", "onThumbnailReceived: validate");
               notifyItemChanged(i);
               break;
            }
        }

    }

    public void cancelPendingLoads() {
        if (thumbnailLoader != null)
            thumbnailLoader.clearCache();
    }

    /**
     * The holder is static, so it keeps no reference to the adapter; it only caches the row's
     * image, preview button and title views.
     */
    public static class ThemeViewHolder extends RecyclerView.ViewHolder {

        public ImageView themeImage;
        ImageButton previewButton;
        TextView titleView;

        ThemeViewHolder(View v) {
            super(v);

            themeImage = v.findViewById(R.id.themeImageView);
            previewButton = v.findViewById(R.id.btnThemePreview);
            titleView = v.findViewById(R.id.themeTitle);

        }
    }
}
