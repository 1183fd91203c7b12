/*
 * Fills a three-by-three grid of theme cells from maps keyed by FLAVOUR_ID and handles both
 * selection and on-demand downloading of themes. getView binds each cell's overlay image, a status
 * icon chosen from ownership and download state, a progress overlay driven by the FilterListener's
 * download queries, and a highlight matching the shared cache map or, failing that, theme 0. Each
 * cell's ThemeViewHolder is its click handler and records its bound position; tapping an on-demand
 * theme that is not on the device starts or cancels its download, while any other tap toggles
 * selection. Download progress is kept in one adapter-wide field that updateDownloadState writes
 * and getView reads on later binds.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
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
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.DeterminateCircularProgressBar;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.Recorder;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.ThemeType;

import java.util.HashMap;
import java.util.List;

public class ThemeGridAdapter extends BaseGridAdapter {
    private static final String TAG = "ThemeGridAdapter";
    /**
     * One value for the whole grid, not per cell; getView only shows it on the cell the listener
     * reports as the active download, so other downloading cells fall back to the indeterminate
     * spinner.
     */
    private int downloadProgress;

    public ThemeGridAdapter(Context context, List<HashMap<String, Object>> items, FilterListener listener) {
        super(context, items, listener, 3, 3, true);
        downloadProgress = 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ThemeViewHolder holder;
        // New cells are inflated and set up once, including font, alignment, ring colour and ring
        // stroke widths; recycled cells reuse the holder stored in the tag.
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.single_theme_grid, null);
            holder = new ThemeViewHolder();
            holder.title = (TextView) view.findViewById(R.id.grid_text);
            holder.overlay = (ImageView) view.findViewById(R.id.overlay_image);
            holder.image = (ImageView) view.findViewById(R.id.grid_image);
            holder.parent = (FrameLayout) view.findViewById(R.id.parent);
            holder.tick = (ImageView) view.findViewById(R.id.grid_tick);
            holder.progressOverlay = view.findViewById(R.id.live_preview_progress_overlay);
            holder.indeterminateProgress = (ProgressBar) view.findViewById(R.id.live_preview_progress_indeterminate);
            holder.determinateProgress = (DeterminateCircularProgressBar) view.findViewById(R.id.live_preview_progress_determinate);
            holder.downloadStatus = (ImageView) view.findViewById(R.id.live_preview_download_status);

            Typeface typeface = AADazzleApplication.getAppTypeface();
            holder.title.setTypeface(typeface);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.live_preview_text_size));
            holder.title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            holder.determinateProgress.setProgressColor(GlitchStarUtils.getColorCompat(context,R.color.app_accent_pink));
            holder.determinateProgress.setInnerStrokeWidth(context.getResources().getDimension(R.dimen.recording_download_progress_inner_width));
            holder.determinateProgress.setOuterStrokeWidth(context.getResources().getDimension(R.dimen.recording_download_progress_outer_width));

            bindHolder(view.findViewById(R.id.parent));
            view.setTag(holder);
        } else {
            holder = (ThemeViewHolder) view.getTag();
        }

        HashMap<String, Object> itemData = items.get(position);
        // The map must hold a drawable resource id under this key, or the unboxing cast throws.
        holder.overlay.setImageResource((int) items.get(position).get("overlay_image"));
        // The holder keeps the position it is bound to, so its click handler and
        // updateDownloadState act on the item now shown rather than the one it was first inflated
        // for.
        holder.position = position;

        int themeId = (int) itemData.get("FLAVOUR_ID");
        // isDownloaded ends up true only for an on-demand theme that the downloader reports as not
        // yet on the device; themes without the on-demand flag leave it false.
        boolean isDownloaded = false;
        if (itemData.containsKey("RESOURCE_IS_ON_DEMAND") && (boolean)itemData.get("RESOURCE_IS_ON_DEMAND")) {
            boolean isDownloadedFromRepo = false;
            ThemeType type = codeMapper.codeToTheme(themeId);
            isDownloadedFromRepo = downloader.isThemeDownloaded(type);
            isDownloaded = !isDownloadedFromRepo;
        }

        boolean isOwned = GateKeepClass.getInstance(context).isThemeOwned(themeId);
        // The icon is hidden for an owned theme needing no download, shows the purchase icon for
        // any theme not owned, and shows the download icon for an owned on-demand theme that is
        // not yet on the device.
        if (!isDownloaded && isOwned) {
            holder.downloadStatus.setVisibility(View.GONE);
        }else {
            if(!isOwned){
                holder.downloadStatus.setBackgroundResource(R.drawable.icon_purchase_record_theme);
            } else {
                holder.downloadStatus.setBackgroundResource(R.drawable.icon_download_record_theme);
            }
            holder.downloadStatus.setVisibility(View.VISIBLE);
        }

        int flavourId = (int) items.get(position).get("FLAVOUR_ID");
        if (filterListener.isDownloading(flavourId)) {
            holder.progressOverlay.setVisibility(View.VISIBLE);
            // Example: with downloadProgress at 40 and this theme the active download, the ring
            // shows 40; a theme that is downloading but not active, or any theme before the first
            // positive progress, shows the spinner.
            if (downloadProgress > 0 && filterListener.isActiveDownload(flavourId)) {
                holder.indeterminateProgress.setVisibility(View.GONE);
                holder.determinateProgress.setProgress(downloadProgress);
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



        // A cached theme selection is compared by id; otherwise the default theme (0) is highlighted
        if (cache != null && cache.containsKey("FLAVOUR_ID")) {
            // If cache is the theme with id 7, only the cell with id 7 gets the white background,
            // pink title, pink-tinted overlay and tick; the rest get white text, a white overlay
            // and no background.
            if (((int) items.get(position).get("FLAVOUR_ID")) == ((int) cache.get("FLAVOUR_ID"))) {
                holder.parent.setBackgroundResource(R.drawable.white_background);
                holder.title.setTextColor(GlitchStarUtils.getColorCompat(context,R.color.app_accent_pink));
                DrawableCompat.setTint(holder.overlay.getDrawable(), ContextCompat.getColor(context,R.color.app_accent_pink));
                holder.tick.setVisibility(View.VISIBLE);
            } else {
                holder.title.setTextColor(GlitchStarUtils.getColorCompat(context,R.color.color_white));

                holder.parent.setBackground(null);
                holder.tick.setVisibility(View.GONE);
                DrawableCompat.setTint(holder.overlay.getDrawable(), ContextCompat.getColor(context,R.color.color_white));
            }
        } else {
            if (((int) items.get(position).get("FLAVOUR_ID")) == 0) {
                holder.parent.setBackgroundResource(R.drawable.white_background);
                holder.title.setTextColor(GlitchStarUtils.getColorCompat(context,R.color.app_accent_pink));
                DrawableCompat.setTint(holder.overlay.getDrawable(), ContextCompat.getColor(context,R.color.app_accent_pink));
                holder.tick.setVisibility(View.VISIBLE);
            } else {
                holder.parent.setBackground(null);
                holder.tick.setVisibility(View.GONE);
                holder.title.setTextColor(GlitchStarUtils.getColorCompat(context,R.color.color_white));
                DrawableCompat.setTint(holder.overlay.getDrawable(), ContextCompat.getColor(context,R.color.color_white));
            }
        }

        // The whole cell is clickable, with its holder acting as the listener.
        view.setOnClickListener(holder);
        holder.title.setText((int) items.get(position).get("FLAVOUR_NAME_STRING"));
        layoutForOrientation(holder.title, holder.tick, holder.overlay, holder.downloadStatus, holder.extraView);

        return view;
    }

    @Override
    protected void bindHolder(View view){
        // Width splits the screen width, less two outer margins and two horizontal gaps, over
        // three columns; height is split over three rows.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);

        int w = metrics.widthPixels - (int)context.getResources().getDimension(R.dimen.live_preview_theme_margin) * 2
                - (int)(context.getResources().getDimension(R.dimen.live_preview_theme_spacing_horizontal) * 2);
        int h;
        // On tablets the height loses one tool height, one total_gap_grid_theme, two vertical gaps
        // and the bottom margin; on phones it loses twice the sum of tool height and
        // total_gap_grid_theme, plus two vertical gaps.
        if(GlitchStarUtils.isTablet(context)) {
            h = metrics.heightPixels - (int)context.getResources().getDimension(R.dimen.tool_height)
                    - (int) context.getResources().getDimension(R.dimen.total_gap_grid_theme)
                    - (int)(context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical) * 2)
                    - (int)context.getResources().getDimension(R.dimen.bottom_margin);
        } else {
            // Example: a 1920 px tall screen with tool height 112, gap 40 and vertical spacing 8
            // gives 1920 − 152 × 2 − 16 = 1600, so each row is 533 px.
            h = metrics.heightPixels - ((int)context.getResources().getDimension(R.dimen.tool_height)
                    + (int) context.getResources().getDimension(R.dimen.total_gap_grid_theme)) * 2
                    - (int)(context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical) * 2);
        }
        params.width = w / 3;

        params.height = h / 3;
        view.setLayoutParams(params);
    }

    public class ThemeViewHolder extends ViewHolder implements View.OnClickListener {
        /**
         * Written on every bind in getView and read by onClick and updateDownloadState.
         */
        int position;

        @Override
        public void onClick(View v) {
            HashMap<String, Object> element = items.get(position);
            // On-demand themes that are not yet available start or cancel a download instead of being selected
            if (element.containsKey("RESOURCE_IS_ON_DEMAND") && (boolean)element.get("RESOURCE_IS_ON_DEMAND")) {
                ThemeType type = codeMapper.codeToTheme((int) element.get("FLAVOUR_ID"));
                // An on-demand theme already on the device falls through to normal selection
                // below.
                if (!downloader.isThemeDownloaded(type)) {
                    int flavourId = (int) element.get("FLAVOUR_ID");
                    // A tap on a downloading theme cancels it and resets this cell's progress
                    // display; otherwise the tap shows the spinner at once, resets the shared
                    // progress to 0 and hands a Recorder for the theme to the listener to start
                    // the download.
                    if (filterListener.isDownloading(flavourId)) {
                        filterListener.cancelDownload(flavourId);
                        updateDownloadState(0);
                    } else {
                        indeterminateProgress.setVisibility(View.VISIBLE);
                        downloadProgress = 0;
                        Recorder recorder = downloader.createRecorderForTheme(type);
                        filterListener.onStartDownload(recorder, flavourId);
                    }
                    ThemeGridAdapter.this.notifyDataSetChanged();
                    // Returning here keeps a theme that is not yet on the device from being
                    // selected or passed to onSelectingFlavour.
                    return;
                }
            }

            // Tapping the selected theme only clears its flag; choosing another clears the old
            // cached item's flag, stores this one in cache and notifies the listener.
            if (element.containsKey("SELECTED") && (boolean) element.get("SELECTED")) {
                element.put("SELECTED", false);
            } else {
                if (cache != null)
                    cache.put("SELECTED", false);

                element.put("SELECTED", true);
                cache = element;
                filterListener.onSelectingFlavour(element);
            }
            // Rebinding repaints every cell's highlight and progress from cache and
            // downloadProgress.
            ThemeGridAdapter.this.notifyDataSetChanged();//Refresh the grid
        }

        /**
         * Repaints this cell's status icon and progress for a given value without a full rebind,
         * repeating getView's ownership and download checks for the item at the holder's current
         * position.
         */
        public void updateDownloadState(int progress) {
            final HashMap<String, Object> element = items.get(position);
            int themeId = (int) element.get("FLAVOUR_ID");
            boolean isDownloaded = false;
            if (element.containsKey("RESOURCE_IS_ON_DEMAND") && (boolean)element.get("RESOURCE_IS_ON_DEMAND")) {
                boolean isDownloadedFromRepo = false;
                ThemeType type = codeMapper.codeToTheme(themeId);
                isDownloadedFromRepo = downloader.isThemeDownloaded(type);
                isDownloaded = !isDownloadedFromRepo;
            }

            boolean isOwned = GateKeepClass.getInstance(context).isThemeOwned(themeId);
            if (!isDownloaded && isOwned) {
                downloadStatus.setVisibility(View.GONE);
            }else {
                if(!isOwned){
                    downloadStatus.setBackgroundResource(R.drawable.icon_purchase_record_theme);
                } else {
                    downloadStatus.setBackgroundResource(R.drawable.icon_download_record_theme);
                }
                downloadStatus.setVisibility(View.VISIBLE);
            }

            if (filterListener.isDownloading((int) items.get(position).get("FLAVOUR_ID"))) {
                progressOverlay.setVisibility(View.VISIBLE);
                // Zero or negative progress shows the spinner and any positive value shows the
                // ring; for example, the 0 passed after a cancel gives the spinner if the listener
                // still reports the theme as downloading, otherwise the branch below hides the
                // overlay.
                if (progress <= 0) {
                    indeterminateProgress.setVisibility(View.VISIBLE);
                    determinateProgress.setVisibility(View.GONE);
                } else {
                    indeterminateProgress.setVisibility(View.GONE);
                    determinateProgress.setProgress(progress);
                    determinateProgress.setVisibility(View.VISIBLE);
                }
                // Stored adapter-wide so later getView binds of the active download show the same
                // value; when the theme is not downloading, the stored value is left unchanged.
                downloadProgress = progress;
            } else {
                progressOverlay.setVisibility(View.GONE);
                indeterminateProgress.setVisibility(View.GONE);
                determinateProgress.setVisibility(View.GONE);
            }
        }

    }
}
