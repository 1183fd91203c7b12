/*
 * Binds a list of VZThemeMusic tracks to rows showing title, author, a fixed price, a thumbnail
 * and a preview button, and keeps at most one row marked as previewing. That row is recorded in
 * three fields that must stay in step: selectedPosition, plus playButton and playProgress, which
 * point at the views of whichever holder currently shows it. Row taps and preview taps go to the
 * fragment's preview listener. Callers then drive the progress bar and end the preview through
 * setProgressVisible, hideProgress and stopPreview, which post their work to the handler.
 * Thumbnails come from the loader, and each one received re-binds its row.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZThemeMusicFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader2;

import java.util.ArrayList;
import java.util.List;

public class SoundtrackAdapter extends RecyclerView.Adapter<SoundtrackAdapter.SoundtrackViewHolder>
    implements ThumbnailLoader2.OnThumbnailListener
{
    /**
     * Created in the constructor with new Handler(), so it is tied to the looper of the thread
     * that builds the adapter; all posted view changes run on that thread.
     */
    private Handler handler;

    List<VZThemeMusic> tracks = new ArrayList<>();
    Context context;

    /**
     * Views of the holder that currently shows the previewed track, or null; they move to another
     * holder when the previewed row is re-bound after recycling.
     */
    private ImageView playButton;
    private ProgressBar playProgress;
    private ThumbnailLoader thumbnailLoader;
    /**
     * Adapter position of the previewed track, or -1 when nothing is previewing.
     */
    private int selectedPosition = -1;
    private int unusedCounter = 0;

    private void post(Runnable run)
    {
        handler.post(run);
    }

    DZThemeMusicFragment.ISoundtrackPreviewListener previewListener;

    public SoundtrackAdapter(Context context, List<VZThemeMusic> songList, DZThemeMusicFragment.ISoundtrackPreviewListener previewListener)
    {

        this.context = context;
        tracks = songList;
        this.previewListener = previewListener;
        handler = new Handler();
        thumbnailLoader = new ThumbnailLoader(this);
    }

    @Override
    public SoundtrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_soundtrack_item, parent, false);
        return new SoundtrackViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SoundtrackViewHolder holder, final int position)
    {

        holder.title.setText(tracks.get(position).getTitle());
        holder.author.setText(tracks.get(position).getAuthor());

        // A recycled holder may have shown the previewed track: only the previewed row shows pause
        // and keeps the progress, and the preview's views follow that row.
        if (position == selectedPosition) {
            holder.previewButton.setImageResource(R.drawable.icon_pause);
            // Copies the old progress bar's visibility before the reference moves to this holder,
            // so a spinner that was showing stays shown after scrolling.
            if (playProgress != null)
                holder.previewProgress.setVisibility(playProgress.getVisibility());
            playButton = holder.previewButton;
            playProgress = holder.previewProgress;
        } else {
            holder.previewButton.setImageResource(R.drawable.icon_playback);
            holder.previewProgress.setVisibility(View.GONE);
            // This holder last showed the previewed row and now shows another track, so the
            // references are dropped and later progress or stop calls leave this row alone.
            if (playButton == holder.previewButton) {
                playButton = null;
                playProgress = null;
            }
        }

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the thumbnail passes the track to the listener without changing the
                // preview state.
                previewListener.onSoundtrackClick(tracks.get(position));
            }
        });


        holder.previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Compares with the holder's current adapter position. A different row takes over
                // the pause icon and a visible progress bar from the old one; the same row turns
                // the preview off and resets selectedPosition to -1.
                if(selectedPosition != holder.getAdapterPosition())
                {
                    selectedPosition = holder.getAdapterPosition();
                    if(playButton != null)
                        playButton.setImageResource(R.drawable.icon_playback);
                    holder.previewButton.setImageResource(R.drawable.icon_pause);

                    playButton = holder.previewButton;

                    if(playProgress != null)
                        playProgress.setVisibility(View.GONE);
                    playProgress = holder.previewProgress;
                    playProgress.setVisibility(View.VISIBLE);

                }
                else
                {
                    selectedPosition = -1;
                    holder.previewButton.setImageResource(R.drawable.icon_playback);
                    holder.previewProgress.setVisibility(View.GONE);
                    playButton = null;
                    playProgress = null;
                }

                // The listener is told in every case, whether the preview was switched on, moved
                // to another row or switched off.
                previewListener.onSoundtrackPreviewClick(tracks.get(position));
            }
        });

        // Thumbnail for the URL; placeholder colour until it has been received
        Bitmap tumbnailBitmap = thumbnailLoader.getServerThumbnail(tracks.get(position).getThumbnailUrl());

        if(tumbnailBitmap==null)
            holder.thumbnail.setImageResource(R.color.no_theme_color);
        else
            holder.thumbnail.setImageBitmap(tumbnailBitmap);

    }

    /**
     * Posted so it can be called from another thread; it only touches the previewed row's progress
     * bar and does nothing when no row is previewing.
     */
    public void setProgressVisible(final boolean visible)
    {
        post(new Runnable() {
            @Override
            public void run() {

                Log.d("DZThemeSoundtrackAdapte", "run: setProgressBarVisibility");
                if (playProgress != null) {
                    if (visible)
                        playProgress.setVisibility(View.VISIBLE);
                    else
                        playProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return tracks.size();
    }

    /**
     * Same effect as setProgressVisible(false).
     */
    public void hideProgress()
    {
        post(new Runnable() {
            @Override
            public void run() {

                if(playProgress != null)
                    playProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Ends the preview from outside the row: resets the selection and clears both view references,
     * so the next preview tap on any row starts a fresh preview.
     */
    public void stopPreview()
    {
        post(new Runnable() {
            @Override
            public void run() {

                selectedPosition = -1;

                if(playButton != null)
                {
                    playButton.setImageResource(R.drawable.icon_playback);
                    playButton = null;
                }
                if(playProgress != null)
                {
                    playProgress.setVisibility(View.GONE);
                    playProgress = null;
                }
            }
        });
    }

    public static class SoundtrackViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView thumbnail;
        ImageButton previewButton;
        TextView title;
        TextView price;
        TextView author;
        ProgressBar previewProgress;

        SoundtrackViewHolder(View view)
        {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.soundtrackImageView);
            previewButton = (ImageButton)view.findViewById(R.id.btnSoundtrackPreview);
            title = (TextView) view.findViewById(R.id.soundtrackTitle);

            Typeface tf = AADazzleApplication.getLibraryTypeface();
            title.setTypeface(tf);
            title.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);

            price = (TextView)view.findViewById(R.id.soundtrackPrice);
            author = (TextView)view.findViewById(R.id.soundtrackAuthor);

            tf = AADazzleApplication.getAppTypeface();
            author.setTypeface(tf);
            author.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            price.setTypeface(tf);
            price.setText("$0.99");

            previewProgress = (ProgressBar)view.findViewById(R.id.soundtrack_progress_bar);
            // Starts invisible; each bind then sets it to GONE or copies the previewed row's
            // visibility.
            previewProgress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onThumbnailReceived(Bitmap thumb, String url, int position)
    {
        // Re-binds only the first track whose URL matches, so onBindViewHolder reads the thumbnail
        // again; later tracks sharing the same URL are not notified here.
        for (int i = 0; i < tracks.size(); i++)
        {
            if (tracks.get(i).getThumbnailUrl().equals(url) == true)
            {
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void cancelThumbnailLoads()
    {
        // Does nothing when there is no loader.
        if(thumbnailLoader != null)
            thumbnailLoader.clearCache();
    }
}
