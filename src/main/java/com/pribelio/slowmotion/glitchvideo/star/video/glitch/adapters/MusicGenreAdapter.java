/*
 * Shows music tracks in a list where each row is either a download row or a playable row. A row is
 * a download row while its track is not downloaded and has a product id. Tapping a download row
 * makes a task with the TrackFactory and queues it in the SelectionManager. The queue reports back
 * through the ItemListener callbacks, and each callback redraws the row whose track id matches.
 * Tapping a playable row toggles the selection, which lives in the inherited selectedItem and
 * activePath fields and in each track's own selected flag. Every selection change also shows or
 * hides the purchase dialog, depending on whether a paid track is owned in the store.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.DeterminateCircularProgressBar;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.download.DownloadStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.download.DownloadTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.download.SelectionManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.download.TrackFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ExportSettings;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.store.PurchaseDialogController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicGenreAdapter extends BaseMusicAdapter
        implements SelectionManager.ItemListener
{
    /**
     * Tells whether a track is downloaded and creates the download task for it, both keyed by the
     * ExportSettings itself.
     */
    private TrackFactory downloadManager;
    /**
     * Download queue, looked up by track id; its events arrive through the onDownload callbacks of
     * this adapter.
     */
    private SelectionManager downloadQueue;
    /**
     * Receives show and hide calls for the purchase dialog whenever the selection lands on a
     * locked or an open track.
     */
    private PurchaseDialogController purchaseHost;
    /**
     * The same map instance is passed to downloadQueue.setProgressMap, and bindTrackViewHolder reads
     * a queued track's progress from it by track id.
     */
    private HashMap<Integer, Integer> progressByTrackId;
    private static final String TAG = "MusicGenreAdapter";

    /**
     * Both allItems and filteredItems start as the same list. activePath is read from the listener
     * here, so the listener must not be null. The binding pass later uses activePath to restore an
     * earlier choice while selectionPending is set.
     */
    public MusicGenreAdapter(Context context, PurchaseDialogController purchaseHost, ArrayList<ExportSettings> tracks, BaseMusicAdapter.MusicPlayerCallback listener)
    {
        this.context = context;
        this.listener = listener;
        this.purchaseHost = purchaseHost;
        this.allItems = tracks;
        this.filteredItems = tracks;
        this.activePath = this.listener.getActivePath();
        this.downloadManager = new TrackFactory();
        // The adapter registers itself as the queue's ItemListener, so queue events come back
        // through the onDownload callbacks below.
        this.downloadQueue = new SelectionManager(this);
        this.progressByTrackId = new HashMap<>();
        this.downloadQueue.setProgressMap(this.progressByTrackId);
    }

    /**
     * Runs findActiveItem so that the purchase dialog matches whatever selection the base class
     * restores.
     */
    @Override
    public void ensureNoMusicItem()
    {
        findActiveItem();
    }

    /**
     * Free tracks are always accessible. A paid track is accessible only when the store check
     * passes, and any exception thrown by that check counts as not owned.
     */
    private boolean isTrackAccessible(ExportSettings track)
    {
        boolean result = true;
        if (!track.isPaid()) {
            result = true;
        } else {
            try {
                result = GateKeepClass.getInstance(context).isViztuneOwned(999);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Store", "Handle this!");
                result = false;
            }
        }
        return result;
    }

    /**
     * After the base class sets selectedPosition, with -1 meaning no selection, the dialog follows
     * the track at that index in allItems (not filteredItems). It is shown for a locked track and
     * hidden for an open one.
     */
    @Override
    void findActiveItem()
    {
        super.findActiveItem();
        if (this.selectedPosition > -1)
        {
            ExportSettings activeTrack = this.allItems.get(this.selectedPosition);
            if (!isTrackAccessible(activeTrack)) {
                this.purchaseHost.showPurchaseDialog(activeTrack.getTitle(), 999);
            } else {
                this.purchaseHost.hidePurchaseDialog();
            }
        }
    }

    /**
     * A null selection after the move hides the dialog, just as an open track does.
     */
    @Override
    public void selectPrevious()
    {
        super.selectPrevious();
        ExportSettings activeTrack = this.selectedItem;
        if (activeTrack != null && !isTrackAccessible(activeTrack)) {
            this.purchaseHost.showPurchaseDialog(activeTrack.getTitle(), 999);
        } else {
            this.purchaseHost.hidePurchaseDialog();
        }
    }

    /**
     * True only when a later item exists in filteredItems and it is playable without a download.
     * Example: selected index 2 of 5, with item 3 not downloaded and holding a product id, gives
     * false; the same item with a null product id gives true. With index -1 the first item is
     * examined, and with an empty list -1 equals size - 1, so the result is false.
     */
    @Override
    public boolean hasNextItem()
    {
        boolean hasNext = false;
        if (getSelectedIndex() != this.filteredItems.size() - 1)
        {
            hasNext = true;
        } else {
            hasNext = false;
        }
        if (hasNext)
        {
            ExportSettings nextTrack = this.filteredItems.get(getSelectedIndex() + 1);
            if (!this.downloadManager.isDownloaded(nextTrack)) {
                hasNext = false;
            }
            // A null product id overrides the download check, because such tracks never go through
            // the download path.
            if (nextTrack.getProductId() == null) {
                hasNext = true;
            }
        }
        return hasNext;
    }

    /**
     * Mirrors hasNextItem for the item before the selection; index 0 gives false.
     */
    @Override
    public boolean hasPreviousItem()
    {
        boolean hasPrevious = false;
        if (getSelectedIndex() != 0)
        {
            hasPrevious = true;
        } else {
            hasPrevious = false;
        }
        if (hasPrevious)
        {
            ExportSettings previousTrack = this.filteredItems.get(getSelectedIndex() - 1);
            if (!this.downloadManager.isDownloaded(previousTrack)) {
                hasPrevious = false;
            }
            if (previousTrack.getProductId() == null) {
                hasPrevious = true;
            }
        }
        return hasPrevious;
    }

    /**
     * Same dialog rule as selectPrevious, applied after the base class moves forward.
     */
    @Override
    public void selectNext()
    {
        super.selectNext();
        ExportSettings activeTrack = this.selectedItem;
        if (activeTrack != null && !isTrackAccessible(activeTrack)) {
            this.purchaseHost.showPurchaseDialog(activeTrack.getTitle(), 999);
        } else {
            this.purchaseHost.hidePurchaseDialog();
        }
    }

    /**
     * The holder is an inner class, so it is created through this adapter instance and can reach
     * the adapter's fields.
     */
    public MusicGenreAdapter.MusicGenreViewHolder createTrackViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_viztunes_genre_item, parent, false);
        return this.new MusicGenreViewHolder(view);
    }

    /**
     * Hides the dialog as well, since no locked track stays selected.
     */
    @Override
    public void clearSelection() {
        super.clearSelection();
        this.purchaseHost.hidePurchaseDialog();
    }

    /**
     * Holders are recycled, so every view state is set explicitly in both branches. Otherwise a
     * row would keep the marks of the track it showed before.
     */
    public void bindTrackViewHolder(BaseMusicAdapter.BaseViewHolder baseHolder, final int position) {
        final MusicGenreAdapter.MusicGenreViewHolder holder = (MusicGenreAdapter.MusicGenreViewHolder)baseHolder;

        final ExportSettings track = this.filteredItems.get(position);

        holder.titleView.setText(track.getTitle());
        holder.cardView.setTag(track);
        holder.durationView.setText(GlitchStarUtils.formatDurationRounded(track.getDuration()));

        boolean isAccessible = isTrackAccessible(track);

        // Download row: it shows the deselected look and one of three states. The states are
        // queued with indeterminate progress, queued with known progress, or not queued with a
        // download or purchase icon.
        if ((!this.downloadManager.isDownloaded(track)) && (track.getProductId() != null))
        {
            holder.animView.setVisibility(View.GONE);
            holder.cardView.setCardElevation(0.0F);
            holder.cardView.setCardBackgroundColor(GlitchStarUtils.getColorCompat(this.context, R.color.music_deselect));
            // A recycled holder may still be running the bar animation of a selected playable
            // track, so it is stopped and dropped.
            if (holder.animation != null)
            {
                holder.animation.stop();
                holder.animation = null;
            }
            if (this.downloadQueue.contains(track.getId()))
            {
                holder.statusView.setVisibility(View.GONE);

                // The queue fills this map by track id. A value of 0 or less shows the spinner,
                // and a positive value, for example 40, drives the circular bar.
                int progress = this.progressByTrackId.get(track.getId()).intValue();
                if (progress <= 0)
                {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.determinateProgress.setVisibility(View.GONE);
                }
                else
                {
                    holder.progressView.setVisibility(View.GONE);
                    holder.determinateProgress.setProgress(progress);
                    holder.determinateProgress.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // The icon tells the user whether tapping will start a download or whether the
                // track still needs buying.
                if (isAccessible) {
                    holder.statusView.setImageResource(R.drawable.icon_download_music);
                } else {
                    holder.statusView.setImageResource(R.drawable.icon_purchase_music);
                }
                holder.statusView.setVisibility(View.VISIBLE);

                holder.determinateProgress.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
            }
        }
        else
        {
            // Playable row: the purchase icon appears only for locked tracks, and the progress
            // views are always hidden.
            if (!isAccessible) {
                holder.statusView.setImageResource(R.drawable.icon_purchase_music);
                holder.statusView.setVisibility(View.VISIBLE);
            } else {
                holder.statusView.setVisibility(View.GONE);
            }
            holder.determinateProgress.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);

            // Restores a selection carried in through activePath. The first row bound with that
            // path becomes selected, and the listener gets it. Clearing selectionPending keeps
            // later binds from firing this again, and the player is paused after the reselection.
            if ((this.activePath.equals(track.getPath())) && (this.selectionPending))
            {
                this.selectedItem = track;
                track.setSelected(true);
                this.listener.onAudioSelected(track);
                this.selectionPending = false;
                this.listener.pausePlayer();
            }
            // The selected row syncs the purchase dialog and takes the highlighted card with
            // elevation.
            if (track.isSelected())
            {
                if (!isAccessible) {
                    this.purchaseHost.showPurchaseDialog(track.getTitle(), 999);
                } else {
                    this.purchaseHost.hidePurchaseDialog();
                }
                holder.animView.setBackgroundResource(R.drawable.music_bar_anim);
                holder.cardView.setCardBackgroundColor(GlitchStarUtils.getColorCompat(this.context, R.color.music_select));
                holder.cardView.setCardElevation(this.elevation);
                // The bar animation runs only for accessible tracks; locked selected tracks show
                // no bars.
                if (isAccessible)
                {
                    holder.animView.setVisibility(View.VISIBLE);
                    holder.animation = ((AnimationDrawable)holder.animView.getBackground());
                    // Start or stop waits for a posted run on the view. The drawable is read again
                    // if it was lost, and the animation runs only while the listener reports that
                    // it is playing; otherwise the first frame is shown still.
                    holder.animView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (holder.animation == null) {
                                holder.animation = ((AnimationDrawable)holder.animView.getBackground());
                            }
                            if (holder.animation != null)
                            {
                                if (!listener.isPlaying())
                                {
                                    holder.animation.selectDrawable(0);
                                    holder.animation.stop();
                                }
                                else
                                {
                                    holder.animation.start();
                                }
                            }
                            holder.animView.invalidate();
                            holder.animView.postInvalidate();
                            holder.animView.requestLayout();
                        }
                    });
                    holder.animView.invalidate();
                    holder.animView.postInvalidate();
                    holder.animView.requestLayout();
                }
                else
                {
                    holder.animView.setVisibility(View.GONE);
                }
            }
            else
            {
                // Clearing the background removes the animation drawable, so a recycled holder
                // shows no bars.
                holder.animView.setBackgroundResource(0);
                holder.animView.setVisibility(View.GONE);
                holder.cardView.setCardElevation(0.0F);
                holder.cardView.setCardBackgroundColor(GlitchStarUtils.getColorCompat(this.context, R.color.music_deselect));
                if (holder.animation != null)
                {
                    holder.animation.stop();
                    holder.animation = null;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position)
    {
        // The cast in bindTrackViewHolder holds because onCreateViewHolder only creates
        // MusicGenreViewHolder.
        bindTrackViewHolder(holder, position);
    }

    @Override
    public int getItemCount()
    {
        return this.filteredItems.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createTrackViewHolder(parent, viewType);
    }

    /**
     * Calls startAll on the queue before DownloadStore.releaseAll.
     */
    public void releaseDownloads()
    {
        this.downloadQueue.startAll();
        DownloadStore.releaseAll();
    }

    /**
     * This adapter has no "no music" row, so both hooks do nothing and hasMusic always reports
     * true.
     */
    @Override
    public void addNoMusicItem() {}

    @Override
    public void removeNoMusicItem() {}

    @Override
    public boolean hasMusic()
    {
        return true;
    }

    /**
     * Linear search by id over the visible list. It returns -1 when no filtered track has the id,
     * for example when a filter hides the downloading track.
     */
    private int indexOfTrack(int id)
    {
        for (int index = 0; index < this.filteredItems.size(); index++) {
            if (this.filteredItems.get(index).getId() == id) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public void onDownloadStarted(int id)
    {
        // Redraws the row so the bind pass switches from the icon to the progress views.
        notifyItemChanged(indexOfTrack(id));
    }

    @Override
    public void onDownloadProgress(int id)
    {
        // The new value is already in progressByTrackId, so a redraw is enough to show it.
        notifyItemChanged(indexOfTrack(id));
    }

    @Override
    public void onDownloadComplete(int id)
    {
        // The row is redrawn first. Any exception from updating the player controls is swallowed,
        // so it cannot interrupt the callback.
        notifyItemChanged(indexOfTrack(id));
        try
        {
            this.listener.updateMusicControls();
        }
        catch (Exception e) {}
    }

    @Override
    public void onDownloadFailed(int code, int id)
    {
        // Every failure code except -4 shows a short toast; all codes redraw the row.
        if (code != -4) {
            Toast.makeText(this.context, this.context.getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
        }
        notifyItemChanged(indexOfTrack(id));
    }

    /**
     * Holds one row's views. Its click handler either queues a download or toggles the selection,
     * depending on the same download-row test used in bind.
     */
    private class MusicGenreViewHolder extends BaseMusicAdapter.BaseViewHolder implements View.OnClickListener {
        CardView cardView;
        TextView titleView;
        RelativeLayout parentLayout;
        TextView durationView;
        ImageView animView;
        ImageView statusView;
        ProgressBar progressView;
        DeterminateCircularProgressBar determinateProgress;
        /**
         * The running bar animation of this row, or null when the row is not animating.
         */
        AnimationDrawable animation;

        MusicGenreViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.music_genre_item_title);
            this.parentLayout = (RelativeLayout) itemView.findViewById(R.id.music_genre_item_parent_layout);
            this.durationView = (TextView) itemView.findViewById(R.id.music_genre_item_duration);
            this.cardView = (CardView) itemView.findViewById(R.id.music_genre_item_card_view);
            this.animView = (ImageView) itemView.findViewById(R.id.music_genre_item_anim);
            this.statusView = (ImageView) itemView.findViewById(R.id.music_genre_item_status);
            this.progressView = (ProgressBar) itemView.findViewById(R.id.music_genre_item_progress);
            this.determinateProgress = (DeterminateCircularProgressBar) itemView.findViewById(R.id.music_genre_item_determinate);

            Typeface appTypeface = AADazzleApplication.getAppTypeface();
            this.titleView.setTypeface(appTypeface);
            this.durationView.setTypeface(appTypeface);

            // Progress colour and stroke widths are set once here, since they never vary per
            // track.
            this.determinateProgress.setProgressColor(GlitchStarUtils.getColorCompat(MusicGenreAdapter.this.context, R.color.app_accent_pink));
            this.determinateProgress.setInnerStrokeWidth(MusicGenreAdapter.this.context.getResources().getDimension(R.dimen.music_genre_progress_inner_width));
            this.determinateProgress.setOuterStrokeWidth(MusicGenreAdapter.this.context.getResources().getDimension(R.dimen.music_genre_progress_outer_width));
            this.durationView.setVisibility(View.VISIBLE);
            this.cardView.setOnClickListener(this);
        }

        /**
         * Download rows only enqueue work; the selection is untouched until the track is
         * downloaded.
         */
        @Override
        public void onClick(View view) {
            ExportSettings clickedTrack = MusicGenreAdapter.this.filteredItems.get(getAdapterPosition());
            if ((!MusicGenreAdapter.this.downloadManager.isDownloaded(clickedTrack))
                    && (clickedTrack.getProductId() != null)) {
                MusicGenreAdapter.this.downloadQueue.startAll();
                // The contains check keeps a second tap from queuing the same track twice.
                if (!MusicGenreAdapter.this.downloadQueue.contains(clickedTrack.getId())) {
                    DownloadTask task = MusicGenreAdapter.this.downloadManager.createTrack(clickedTrack);
                    MusicGenreAdapter.this.downloadQueue.add(task, clickedTrack.getId());
                }
            } else {
                // The tag set in bind gives the track this card currently shows.
                ExportSettings track = (ExportSettings) view.getTag();
                if (track.isSelected()) {
                    track.setSelected(false);
                    MusicGenreAdapter.this.listener.onAudioDeselected();
                    MusicGenreAdapter.this.activePath = "";
                    MusicGenreAdapter.this.selectedItem = null;
                    MusicGenreAdapter.this.purchaseHost.hidePurchaseDialog();
                } else {
                    // The previous selection is unmarked, and its row is redrawn so its highlight
                    // and animation go away.
                    ExportSettings lastSelected = MusicGenreAdapter.this.selectedItem;
                    if (MusicGenreAdapter.this.selectedItem != null) {
                        MusicGenreAdapter.this.selectedItem.setSelected(false);
                        MusicGenreAdapter.this.selectedItem = null;
                    }
                    MusicGenreAdapter.this.activePath = track.getPath();
                    MusicGenreAdapter.this.selectedItem = track;
                    track.setSelected(true);
                    MusicGenreAdapter.this.notifyItemChanged(MusicGenreAdapter.this.filteredItems.indexOf(lastSelected));
                    MusicGenreAdapter.this.listener.onAudioSelected(track);
                    // Only a locked track shows the dialog here; selecting an open track leaves
                    // the dialog as it is.
                    if (!MusicGenreAdapter.this.isTrackAccessible(clickedTrack)) {
                        MusicGenreAdapter.this.purchaseHost.showPurchaseDialog(clickedTrack.getTitle(), 999);
                    }
                }
                // Redraws the tapped row so bind applies the new selected or unselected look.
                MusicGenreAdapter.this.notifyItemChanged(getAdapterPosition());
            }
        }
    }
}
