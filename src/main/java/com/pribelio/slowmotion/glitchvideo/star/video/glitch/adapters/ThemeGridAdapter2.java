/*
 * Fills a grid with theme items, keyed by FLAVOUR_ID, and filter items, keyed by
 * FILTER_VIDEO_EFFECT, each stored as a HashMap. For every cell, getView decides the lock or pro
 * badge from ownership, the download state and the reward unlock. It then draws a spinner or a
 * progress ring for downloads, and highlights the cell matching the item held in cache.
 * ThemeViewHolder handles taps: for an on-demand theme not yet downloaded, a tap starts or cancels
 * its download; for any other item, it updates the SELECTED flags and cache and then calls the
 * listener. downloadProgress is shared by updateProgress and getView, so a rebind keeps showing
 * the latest percentage for the active download.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.RegionManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.DeterminateCircularProgressBar;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.ThemeType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.Recorder;

import java.util.HashMap;
import java.util.List;

public class ThemeGridAdapter2 extends BaseGridAdapter {

    private static final String TAG = "ThemeGridAdapter2";
    private float marginSize;
    private float horizontalSpacing;
    private float verticalSpacing;
    private float textSize;
    private float innerStrokeWidth;
    private float outerStrokeWidth;
    private int totalHeight;

    /**
     * Holds the last value passed to updateProgress while a download is running. Values above 0
     * switch the active download's cell from the spinner to the progress ring, and starting a new
     * download resets it to 0.
     */
    private int downloadProgress = 0;

    /**
     * Stays -1 until bindHolder sizes the first cell.
     */
    private int itemHeight = -1;

    public ThemeGridAdapter2(Context ctx, List<HashMap<String, Object>> items, FilterListener filterListener) {
        super(ctx, items, filterListener, 8, 3, false);

        // Dimensions are read once, in pixels, and reused for every cell.
        this.marginSize = this.context.getResources().getDimension(R.dimen.live_preview_theme_margin);
        this.horizontalSpacing = this.context.getResources().getDimension(R.dimen.live_preview_theme_spacing_horizontal);
        this.verticalSpacing = this.context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical);
        this.textSize = this.context.getResources().getDimension(R.dimen.live_preview_text_size);
        this.innerStrokeWidth = this.context.getResources().getDimension(R.dimen.recording_download_progress_inner_width);
        this.outerStrokeWidth = this.context.getResources().getDimension(R.dimen.recording_download_progress_outer_width);
        this.totalHeight = this.context.getResources().getDimensionPixelSize(R.dimen.live_preview_total_height);
    }

    /**
     * cache holds the selected item, so replacing it and rebinding moves the highlight.
     */
    public void setFlavours(HashMap<String, Object> flavours) {
        this.cache = flavours;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        ThemeViewHolder holder = null;

        // Only a newly inflated view gets a holder, fonts, progress styling and cell sizing. A
        // recycled view takes its holder from the tag and is just rebound below.
        if (view == null) {
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();

            view = inflater.inflate(R.layout.single_theme_grid, null);

            holder = new ThemeViewHolder();
            holder.title = (TextView) view.findViewById(R.id.grid_text);
            holder.overlay = (ImageView) view.findViewById(R.id.overlay_image);
            holder.image = (ImageView) view.findViewById(R.id.grid_image);
            holder.parent = (FrameLayout) view.findViewById(R.id.parent);
            holder.tick = (ImageView) view.findViewById(R.id.grid_tick);
            holder.progressOverlay = view.findViewById(R.id.live_preview_progress_overlay);
            holder.extraView = view.findViewById(R.id.live_preview_center_icon);
            holder.indeterminateProgress = (ProgressBar) view.findViewById(R.id.live_preview_progress_indeterminate);
            holder.determinateProgress = (DeterminateCircularProgressBar) view.findViewById(R.id.live_preview_progress_determinate);
            holder.downloadStatus = (ImageView) view.findViewById(R.id.live_preview_download_status);

            Typeface fontAwesome = AADazzleApplication.getAppTypeface();

            holder.title.setTypeface(fontAwesome);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
            holder.title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            holder.determinateProgress.setProgressColor(GlitchStarUtils.getColorCompat(context, R.color.app_accent_pink));
            holder.determinateProgress.setInnerStrokeWidth(this.innerStrokeWidth);
            holder.determinateProgress.setOuterStrokeWidth(this.outerStrokeWidth);

            this.bindHolder(view.findViewById(R.id.parent));

            view.setTag(holder);
        } else {
            holder = (ThemeViewHolder) view.getTag();
        }

        HashMap<String, Object> item = this.items.get(position);
        holder.item = item;
        if (item.containsKey("overlay_image")) {
            // An item whose FLAVOUR_ID is 404 shows a fixed record icon in place of its own
            // overlay_image.
            if (item.containsKey("FLAVOUR_ID") && (int) item.get("FLAVOUR_ID") == 404) {
                holder.overlay.setImageResource(R.drawable.audioicon_themes_normal_record);
            } else {
                holder.overlay.setImageResource((Integer) item.get("overlay_image"));
            }
        }
        holder.position = position;
        // The overlay starts visible on every bind, and later steps may hide it again.
        holder.overlay.setVisibility(View.VISIBLE);

        boolean showReelsBadge = false;
        // A missing or non-boolean is_purchasable makes the cast throw. The exception is caught
        // and the badge stays off.
        try {
            showReelsBadge = (boolean) item.get("is_purchasable");
        } catch (Exception e) {
        }

        int resourceIdentifier;
        boolean showLock = false;
        boolean isOwned;
        if (item.containsKey("FLAVOUR_ID")) {
            resourceIdentifier = (Integer) item.get("FLAVOUR_ID");

            // An on-demand theme that is not downloaded yet loses its overlay and is treated as
            // locked.
            if (item.containsKey("RESOURCE_IS_ON_DEMAND") && (boolean) item.get("RESOURCE_IS_ON_DEMAND")) {
                //if effect is downloadable, then change the on demand status
                ThemeType type = this.codeMapper.codeToTheme(resourceIdentifier);

                if (!this.downloader.isThemeDownloaded(type)) {
                    holder.overlay.setVisibility(View.GONE);
                    showLock = true;
                }
            }

            isOwned = false;
            // Item 405 counts as owned when the preference flag hiphopstatus is true or the user
            // is subscribed. Every other theme asks GateKeepClass directly.
            if (405 == resourceIdentifier) {
                boolean purchased = GlitchStarUtils.getPreferences(context.getApplicationContext()).getBoolean("hiphopstatus", false);
                if (purchased || GateKeepClass.getInstance(context).isSubscribedToVizmato()) {
                    isOwned = true;
                }
            } else {
                isOwned = GateKeepClass.getInstance(context).isThemeOwned(resourceIdentifier);
            }
            if (!isOwned) {
                showLock = true;
            }
        } else {
            resourceIdentifier = (Integer) item.get("FILTER_VIDEO_EFFECT");
            isOwned = GateKeepClass.getInstance(context).isFilterOwned(resourceIdentifier);
            if (isOwned) {
                showLock = false;
            } else {
                showLock = true;
            }
        }

        // A locked cell shows the pro badge if the item is not owned. If it is owned but only
        // missing its download, the centre icon shows instead. For example, an owned on-demand
        // theme that has not been downloaded shows extraView and no badge.
        if (showLock) {
            if (!isOwned) {
                holder.downloadStatus.setImageResource(R.drawable.pro_badge_themes);
                holder.downloadStatus.setVisibility(View.VISIBLE);
                holder.extraView.setVisibility(View.GONE);
            } else {
                holder.downloadStatus.setVisibility(View.GONE);
                holder.extraView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.downloadStatus.setVisibility(View.GONE);
            holder.extraView.setVisibility(View.GONE);
        }


        // A rewarded-ad unlock swaps in the unlocked badge and makes it visible, even on an owned
        // item. Any failure here is ignored.
        try {
            boolean isUnlockedByRewardsAds = RegionManager.getInstance(context).getRewardManager().isRewardedForAd(resourceIdentifier);
            if (isUnlockedByRewardsAds) {
                holder.downloadStatus.setImageResource(R.drawable.pro_badge_themes_unlocked);
                holder.downloadStatus.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        // This runs after the reward check, so is_purchasable wins and puts the pro badge back.
        if (showReelsBadge) {
            holder.downloadStatus.setImageResource(R.drawable.pro_badge_themes);
            holder.downloadStatus.setVisibility(View.VISIBLE);
        }

        // The ring is shown only for the active download once progress is above 0, and every other
        // downloading cell gets the spinner. For example, with downloadProgress 40, the active
        // item shows a ring at 40 while a queued one spins.
        if (this.filterListener.isDownloading(resourceIdentifier)) {
            holder.overlay.setVisibility(View.GONE);
            holder.progressOverlay.setVisibility(View.VISIBLE);
            holder.extraView.setVisibility(View.GONE);

            if (this.downloadProgress > 0 && this.filterListener.isActiveDownload(resourceIdentifier)) {
                holder.indeterminateProgress.setVisibility(View.GONE);
                holder.determinateProgress.setProgress(this.downloadProgress);
                holder.determinateProgress.setVisibility(View.VISIBLE);
            } else {
                holder.indeterminateProgress.setVisibility(View.VISIBLE);
                holder.determinateProgress.setVisibility(View.GONE);
            }
        } else {
            holder.progressOverlay.setVisibility(View.GONE);
            holder.indeterminateProgress.setVisibility(View.GONE);
            holder.determinateProgress.setVisibility(View.GONE);
        }

        // A non-null cache is always exactly one of flavour or filter, so both cache flags are
        // false only when nothing is selected.
        boolean cacheFlavour = false, cacheFilter = false, itemFlavour = false, itemFilter = false;
        if (this.cache != null && this.cache.containsKey("FLAVOUR_ID")) {
            cacheFlavour = true;
        }

        if (this.cache != null && !this.cache.containsKey("FLAVOUR_ID")) {
            cacheFilter = true;
        }

        if (item.containsKey("FLAVOUR_ID")) {
            itemFlavour = true;
        }

        if (!item.containsKey("FLAVOUR_ID")) {
            itemFilter = true;
        }

        // The highlight needs the item and cache to be the same kind, with matching ids under that
        // kind's key.
        if ((cacheFlavour && itemFlavour) || (cacheFilter && itemFilter)) {
            if (itemFlavour && (int) item.get("FLAVOUR_ID") == (int) this.cache.get("FLAVOUR_ID") ||
                    (itemFilter && (int) item.get("FILTER_VIDEO_EFFECT") == (int) this.cache.get("FILTER_VIDEO_EFFECT"))) {
                holder.parent.setBackgroundResource(R.drawable.app_accent_border);
                holder.title.setTextColor(GlitchStarUtils.getColorCompat(this.context, R.color.app_accent_pink));
                tintDrawable(holder.overlay.getDrawable(), R.color.app_accent_pink);
                holder.tick.setVisibility(View.VISIBLE);
            } else {
                holder.title.setTextColor(GlitchStarUtils.getColorCompat(this.context, R.color.color_white));
                holder.parent.setBackground(null);
                holder.tick.setVisibility(View.GONE);
                tintDrawable(holder.overlay.getDrawable(), R.color.color_white);
            }
        } else if (!cacheFilter && !cacheFlavour && itemFlavour && (int) item.get("FLAVOUR_ID") == 0) {
            holder.parent.setBackgroundResource(R.drawable.app_accent_border);
            holder.title.setTextColor(GlitchStarUtils.getColorCompat(this.context, R.color.app_accent_pink));
            tintDrawable(holder.overlay.getDrawable(), R.color.app_accent_pink);
            holder.tick.setVisibility(View.VISIBLE);
        } else {
            holder.parent.setBackground(null);
            holder.tick.setVisibility(View.GONE);
            holder.title.setTextColor(GlitchStarUtils.getColorCompat(this.context, R.color.color_white));

            tintDrawable(holder.overlay.getDrawable(), R.color.color_white);
        }

        // The holder acts as the click listener. Its item and position are refreshed on every
        // bind, so a tap always acts on the current row.
        view.setOnClickListener(holder);
        // FLAVOUR_NAME_STRING holds a string resource id, and the Integer unboxes to call
        // setText(int).
        holder.title.setText((Integer) item.get("FLAVOUR_NAME_STRING"));

        this.layoutForOrientation(holder.title, holder.tick, holder.overlay, holder.downloadStatus, holder.extraView);
        return view;
    }


    /**
     * overlay can hold no drawable, so a null drawable is skipped.
     */
    private void tintDrawable(Drawable drawable, int colorId) {

        if (drawable == null) {
            return;
        }

        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorId));
    }

    /**
     * Passes the progress on to the base adapter's listener, and does nothing when no listener is
     * set.
     */
    public void notifyProgress(int flavour, int progress) {
        if (this.listener != null) {
            this.listener.onProgressUpdate(flavour, progress);
        }
    }

    /**
     * Doubles as the cell's click listener. It reads the shared adapter state (cache, downloader,
     * filterListener, downloadProgress) and rebinds the whole grid after each tap.
     */
    public class ThemeViewHolder extends BaseGridAdapter.ViewHolder implements View.OnClickListener {

        public HashMap<String, Object> item;
        int position;

        @Override
        public void onClick(View v) {
            HashMap<String, Object> clickedItem = this.item;

            // an on-demand resource that is not yet downloaded toggles its download instead of being selected
            if (clickedItem.containsKey("RESOURCE_IS_ON_DEMAND") && (boolean) clickedItem.get("RESOURCE_IS_ON_DEMAND")) {

                ThemeType type = codeMapper.codeToTheme((Integer) clickedItem.get("FLAVOUR_ID"));
                if (!downloader.isThemeDownloaded(type)) {
                    int resourceIdentifier = (Integer) clickedItem.get("FLAVOUR_ID");

                    // A tap on a cell that is already downloading cancels the download and resets
                    // the progress display. Otherwise it shows the spinner at once, resets the
                    // shared progress to 0, and hands a new Recorder to the listener. Either way
                    // the grid is rebound and the tap never selects the item.
                    if (filterListener.isDownloading(resourceIdentifier)) {
                        filterListener.cancelDownload(resourceIdentifier);
                        updateProgress(0);
                    } else {
                        this.indeterminateProgress.setVisibility(View.VISIBLE);
                        downloadProgress = 0;
                        Recorder recorder = downloader.createRecorderForTheme(type);
                        filterListener.onStartDownload(recorder, resourceIdentifier);
                    }

                    ThemeGridAdapter2.this.notifyDataSetChanged();
                    return;
                }
            }


            // Tapping an item already flagged SELECTED only clears that flag. cache still points
            // to it and no listener is called.
            if (clickedItem.containsKey("SELECTED") && (boolean) clickedItem.get("SELECTED")) {
                clickedItem.put("SELECTED", false);
            } else {
                // The previous selection's flag is cleared before the new one is set and cached.
                if (cache != null) {
                    cache.put("SELECTED", false);
                }

                clickedItem.put("SELECTED", true);

                cache = clickedItem;

                // A theme goes to onSelectingFlavour, and a filter goes to onFilterSelected.
                if (clickedItem.containsKey("FLAVOUR_ID")) {
                    filterListener.onSelectingFlavour(clickedItem);
                } else {
                    filterListener.onFilterSelected(clickedItem);
                }
            }

            ThemeGridAdapter2.this.notifyDataSetChanged();
        }

        /**
         * Reads the item at the position stored at bind time. The unboxing cast of FLAVOUR_ID
         * means this applies only to theme items.
         */
        public void updateProgress(int progress) {
            HashMap<String, Object> item = ThemeGridAdapter2.this.items.get(position);
            int flavourId = (int) item.get("FLAVOUR_ID");

            boolean onDemand = false;
            if (item.containsKey("RESOURCE_IS_ON_DEMAND") && (boolean) item.get("RESOURCE_IS_ON_DEMAND")) {
                //if effect is downloadable, then change the on demand status
                ThemeType type = codeMapper.codeToTheme(flavourId);

                if (!downloader.isThemeDownloaded(type)) {
                    onDemand = true;
                }
            }

            if (filterListener.isDownloading((Integer) item.get("FLAVOUR_ID"))) {
                progressOverlay.setVisibility(View.VISIBLE);

                // 0 or a negative value shows the spinner, and any positive value shows the ring
                // at that percentage.
                if (progress <= 0) {
                    indeterminateProgress.setVisibility(View.VISIBLE);
                    determinateProgress.setVisibility(View.GONE);
                } else {
                    indeterminateProgress.setVisibility(View.GONE);
                    determinateProgress.setProgress(progress);
                    determinateProgress.setVisibility(View.VISIBLE);
                }

                // Stored in the adapter so later rebinds of the active cell show the same
                // percentage.
                downloadProgress = progress;
            } else {
                progressOverlay.setVisibility(View.GONE);
                indeterminateProgress.setVisibility(View.GONE);
                determinateProgress.setVisibility(View.GONE);
                // Once the download stops, the overlay stays hidden while the theme is still
                // missing and reappears after it has been downloaded.
                if (onDemand) {
                    this.overlay.setVisibility(View.GONE);
                } else {
                    this.overlay.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // sizes a grid cell so that 3 columns and 8 rows fit the preview area
    @Override
    protected void bindHolder(View parent) {

        // The cast requires the parent's layout params to be FrameLayout.LayoutParams.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parent.getLayoutParams();

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();

        // getRealMetrics measures the full display, including the system bars.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        // The two side margins and two column gaps are subtracted before dividing by three
        // columns. For example, with width 1080, margin 16 and spacing 8: 1080 - 32 - 16 = 1032,
        // and 1032 / 3 = 344 pixels per cell.
        int horizontalWidth = (int) (metrics.widthPixels - (this.marginSize * 2) - (this.horizontalSpacing * 2));
        int verticalWidth = 0;

        // Both branches subtract the seven gaps between eight rows. For example, with totalHeight
        // 800 and spacing 4: 800 - 28 = 772, and 772 / 8 = 96 pixels per cell.
        if (GlitchStarUtils.isTablet(context)) {
            verticalWidth = this.totalHeight - (int) (7 * this.verticalSpacing);
        } else {
            verticalWidth = this.totalHeight - (int) (7 * this.verticalSpacing);
        }

        params.width = horizontalWidth / 3;
        params.height = verticalWidth / 8;
        parent.setLayoutParams(params);

        // Every sized cell overwrites this, so getItemHeight returns the most recent result, or -1
        // before any cell exists.
        this.itemHeight = params.height;
    }

    public int getItemHeight() {
        return this.itemHeight;
    }
}
