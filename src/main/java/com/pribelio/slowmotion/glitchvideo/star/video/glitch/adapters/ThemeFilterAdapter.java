/*
 * Shows the catalogue of themes and video filters as tiles, each a HashMap whose keys (FLAVOUR_ID
 * for themes, FILTER_VIDEO_EFFECT for filters, SELECTED, RESOURCE_IS_ON_DEMAND and others) drive
 * both drawing and clicks. The constructor builds and orders the list, then refreshSelection marks
 * the tile that matches the application's active flavour. Each bind works out ownership, on-demand
 * download state and reward unlocks to choose badges, overlays and tint. A click either starts or
 * cancels a download through handleDownloadClick and the listener, or selects the tile, after a
 * confirm dialog when the movie's effects don't fit the new item. Download progress comes in
 * through updateProgress.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.RewardedUnlockManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.RegionManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.DeterminateCircularProgressBar;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.MediaFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.ModeResolver;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.Recorder;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.mapping.EnumCodeMapper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.ThemeType;

import java.util.ArrayList;
import java.util.HashMap;

public class ThemeFilterAdapter  extends RecyclerView.Adapter<ThemeFilterAdapter.FilterViewHolder>
{
    private static final String                    EMPTY_STRING              = "";
    private Context context;
    /**
     * Maps a FLAVOUR_ID to the ThemeType that the downloader needs.
     */
    private EnumCodeMapper themeRepository             = new EnumCodeMapper();
    private ThemeFilterListener                     playbackListener;
    /**
     * Last download progress value, shared by all rows; only the row the listener reports as the
     * active download shows it, and only when it is above 0.
     */
    private int                                     downloadProgress            = -1;
    /**
     * Adapter position of the selected tile, -1 until a match is found.
     */
    private int                                     selectedIndex               = -1;
    /**
     * Set from the movie's change or mismatch checks and cleared once the change dialog is
     * confirmed.
     */
    private boolean                                 pendingConfirm;
    private boolean                                 purchaseFlow                = false;
    private StoreProduct                            storeProduct;
    /**
     * A new list is built from the theme list, so the reordering done here leaves that list's
     * order alone; the maps are the same objects, so SELECTED flags written here land in them.
     */
    private ArrayList<HashMap<String, Object>>      items                       = new ArrayList<>(EffectCatalog.getThemes());
    /**
     * Map currently flagged SELECTED, kept so its flag can be cleared when another tile is chosen.
     */
    private HashMap<String, Object>                 selectedItem;

    private ModeResolver themeDownloader;
    private PorterDuffColorFilter                   selectedColorFilter;
    private PorterDuffColorFilter                   unselectedColorFilter;
    private int                                     selectedBackgroundColor;
    private int                                     unselectedBackgroundColor;
    private RewardedUnlockManager                   lockChecker;

    public ThemeFilterAdapter(FragmentActivity activity, ThemeFilterListener listener)
    {

        items.addAll(EffectCatalog.getVisualThemes());
        // Filters are appended after themes, effect 506 is moved to the front, then the last entry
        // is dropped. Example: [T0, T1, Fa, F506, Fz] becomes [F506, T0, T1, Fa, Fz], then [F506,
        // T0, T1, Fa], then flavour 0 is moved in front: [T0, F506, T1, Fa].
        moveEffectToTop();
        items.remove(items.size() - 1);

        // Send default effect to start of list
        for(HashMap<String, Object> item : items)
        {
            if(item.containsKey("FLAVOUR_ID") && ((Integer)item.get("FLAVOUR_ID")) == 0)
            {
                // The remove and re-insert are followed at once by break, because continuing a
                // for-each over the changed list would throw ConcurrentModificationException.
                items.remove(item);
                items.add(0, item);
                break;
            }
        }

        this.playbackListener = listener;
        this.context = activity;
        this.unselectedBackgroundColor = GlitchStarUtils.getColorCompat(context, R.color.theme_filter_post_background_unselected);
        this.selectedBackgroundColor = GlitchStarUtils.getColorCompat(context, R.color.app_accent_pink);
        this.selectedColorFilter = new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.app_accent_pink), PorterDuff.Mode.MULTIPLY);
        this.unselectedColorFilter = new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.color_white), PorterDuff.Mode.MULTIPLY);

        // Runs after the list is fully ordered, so selectedIndex matches the displayed positions.
        refreshSelection();

        themeDownloader = MediaFactory.createModeResolver();
        themeDownloader.setBaseUrl("https://cdn.example/On_Demand/Themes/");
        lockChecker = RegionManager.getInstance(context).getRewardManager();
    }

    /**
     * Highlight the currently active theme/filter
     */
    public void refreshSelection()
    {
        pendingConfirm = AADazzleApplication.getMovie().hasChanges();
        HashMap<String, Object> activeFlavour = AADazzleApplication.getmActiveFlavourInfo();
        // When the active flavour is 400, filter tiles are matched by FILTER_VIDEO_EFFECT instead
        // of by flavour id.
        boolean isEffectMode = ((Integer)activeFlavour.get("FLAVOUR_ID")) == 400;

        for(int i = 0; i < items.size(); i++)
        {
            HashMap<String, Object> item = items.get(i);

            // Theme tiles always match on FLAVOUR_ID. Outside effect mode, filter tiles take this
            // branch too and never match because they lack the key. Example: active flavour 400
            // with effect 506 selects whichever comes first, the theme with id 400 or filter 506.
            if(isEffectMode == false || item.containsKey("FLAVOUR_ID"))
            {
                if(item.containsKey("FLAVOUR_ID") && ((Integer)item.get("FLAVOUR_ID")).intValue() == ((Integer)activeFlavour.get("FLAVOUR_ID")).intValue())
                {
                    if(selectedItem != null)
                        selectedItem.put("SELECTED", false);
                    item.put("SELECTED", true);
                    selectedItem = item;
                    selectedIndex = i;
                    break;
                }
            }
            else
            {
                if(((Integer)item.get("FILTER_VIDEO_EFFECT")).intValue() == ((Integer)activeFlavour.get("FILTER_VIDEO_EFFECT")).intValue())
                {
                    if(selectedItem != null)
                        selectedItem.put("SELECTED", false);
                    item.put("SELECTED", true);
                    selectedItem = item;
                    selectedIndex = i;
                    break;
                }
            }
        }

        // If nothing matched, the previous selection and index are kept; the whole list is redrawn
        // either way.
        notifyDataSetChanged();
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public void setStoreProduct(StoreProduct product, boolean purchaseFlow)
    {
        this.storeProduct = product;
        this.purchaseFlow = purchaseFlow;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.theme_filter_single_layout_post_edit, parent, false);
        return new FilterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, final int position)
    {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();

        // The first tile gets a margin from a dimension resource and every other tile 7dp; this is
        // set on each bind because holders are reused at any position.
        if(position == 0)
        {
            int margin = context.getResources().getDimensionPixelSize(R.dimen.player_theme_filter_first_margin_start);
            lp.leftMargin = margin;
        }
        else
        {
            lp.leftMargin = (int)GlitchStarUtils.dpToPixels(7);
        }

        holder.itemView.setLayoutParams(lp);

        HashMap<String, Object> item = items.get(position);
        holder.thumbnail.setTag(item);

        boolean purchasable = false;

        try
        {
            // A missing or null is_purchasable makes the unboxing cast throw, which leaves
            // purchasable false.
            purchasable = (boolean) items.get(position).get("is_purchasable");
        }
        catch(Exception e)
        {
        }

        boolean state = false;
        int identifier;
        boolean locked = false;
        // Cleared while the item still needs downloading or is being downloaded
        boolean showMusicIcon = true;

        // Theme: locked when an on-demand resource isn't downloaded yet or the theme isn't owned.
        // Flavour 405 counts as owned when the hiphopstatus preference is set or the subscription
        // is active.
        if(item.containsKey("FLAVOUR_ID"))
        {
            identifier = (Integer)item.get("FLAVOUR_ID");
            if(item.containsKey("RESOURCE_IS_ON_DEMAND") && (Boolean) item.get("RESOURCE_IS_ON_DEMAND"))
            {
                ThemeType resType = themeRepository.codeToTheme(identifier);
                if(themeDownloader.isThemeDownloaded(resType) == false)
                    locked = true;
            }

            if(405 == identifier)
            {
                if(GlitchStarUtils.getPreferences(context.getApplicationContext()).getBoolean("hiphopstatus", false) ||
                        GateKeepClass.getInstance(context).isSubscribedToVizmato())
                    state = true;
            }
            else
            {
                GateKeepClass storeChecker = GateKeepClass.getInstance(context);
                state = storeChecker.isThemeOwned(identifier);
            }
            if(!state)
                locked = true;

        }
        else
        {
            // Filter: locked exactly when it is not owned; filters have no download step here.
            identifier = (Integer)item.get("FILTER_VIDEO_EFFECT");
            GateKeepClass storeChecker = GateKeepClass.getInstance(context);
            state = storeChecker.isFilterOwned(identifier);
            if(state)
                locked = false;
            else
                locked = true;
        }

        // Three cases. Owned but not downloaded shows the download marker and hides the music
        // icon. Not owned shows the pro badge. Unlocked hides the marker and lets updateLockBadge
        // show a reward-unlocked badge.
        if(locked)
        {
            if(state)
            {
                holder.downloadStatus.setBackgroundResource(R.drawable.ondemand);
                holder.downloadStatus.setVisibility(View.VISIBLE);
                holder.proBadge.setVisibility(View.INVISIBLE);
                showMusicIcon = false;
            }
            else
            {
                holder.proBadge.setBackgroundResource(R.drawable.pro_badge_themes);
                holder.proBadge.setVisibility(View.VISIBLE);
                holder.downloadStatus.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.downloadStatus.setVisibility(View.GONE);
            updateLockBadge(holder, identifier);
        }

        // Purchasable items show the pro badge whatever the branch above chose.
        if(purchasable)
        {
            holder.proBadge.setBackgroundResource(R.drawable.pro_badge);
            holder.proBadge.setVisibility(View.VISIBLE);
        }

        // While the listener reports a download for this id, an overlay covers the tile. Example:
        // progress 40 on the active download shows the circular bar at 40; progress -1 or 0, or a
        // download for this id that isn't the active one, shows the spinner.
        if(playbackListener.isDownloading(identifier))
        {
            holder.downloadStatus.setVisibility(View.GONE);
            holder.progressOverlay.setVisibility(View.VISIBLE);

            if(downloadProgress > 0 && playbackListener.isActiveDownload(identifier))
            {
                holder.indeterminateProgress.setVisibility(View.GONE);
                holder.determinateProgress.setProgress(downloadProgress);
                holder.determinateProgress.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.indeterminateProgress.setVisibility(View.VISIBLE);
                holder.determinateProgress.setVisibility(View.GONE);
            }
            showMusicIcon = false;
        }
        else
        {
            // The music icon is made visible here but may be hidden again by the image block
            // below.
            holder.musicIcon.setVisibility(View.VISIBLE);
            holder.progressOverlay.setVisibility(View.GONE);
            holder.indeterminateProgress.setVisibility(View.GONE);
            holder.determinateProgress.setVisibility(View.GONE);
        }

        holder.thumbnail.setOnClickListener(holder);

        // Flavour 0 is drawn as a coloured background with an image; other tiles use the image as
        // their background. Filters never show the music icon. Themes show it only when no
        // download is pending, using the audio icon for 404, the music icon when an audio path
        // string exists, and nothing otherwise.
        if(item.containsKey("normal_image"))
        {
            if(identifier == 0)
            {
                holder.thumbnail.setBackgroundColor(GlitchStarUtils.getColorCompat(context, (Integer)item.get("background_color")));
                holder.thumbnail.setImageResource((Integer) item.get("normal_image"));
                holder.musicIcon.setVisibility(View.GONE);
            }
            else
            {
                holder.thumbnail.setBackgroundResource((int)item.get("normal_image"));
                holder.thumbnail.setImageResource(0);

                if(item.containsKey("FLAVOUR_ID") == false)
                {
                    holder.musicIcon.setVisibility(View.GONE);
                }
                else
                {
                    if(showMusicIcon)
                    {
                        holder.musicIcon.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.musicIcon.setVisibility(View.GONE);
                    }

                    if(item.containsKey("FLAVOUR_ID") && (Integer)item.get("FLAVOUR_ID") == 404)
                        holder.musicIcon.setImageResource(R.drawable.audioicon_themes_normal_edit);
                    else if(item.get("FLAVOUR_AUDIO_PATH") instanceof String)
                        holder.musicIcon.setImageResource(R.drawable.musicicon_themes_normal_edit);
                    else
                    {
                        holder.musicIcon.setImageResource(R.color.transparent);
                        holder.musicIcon.setVisibility(View.GONE);
                    }
                }
            }
        }
        else
        {
            holder.thumbnail.setBackgroundResource(0);
            holder.thumbnail.setImageResource(0);
            holder.musicIcon.setVisibility(View.GONE);
        }

        // Selected tiles get the accent title background and a pink tint, others a white tint. The
        // tint goes on the thumbnail for flavour 0, on the music icon for themes, and nowhere for
        // filters.
        if(item.containsKey("SELECTED") && (boolean)item.get("SELECTED"))
        {
            holder.title.setBackgroundColor(selectedBackgroundColor);

            if(identifier == 0)
                applyColorFilter(holder.thumbnail, selectedColorFilter);
            else if(item.containsKey("FLAVOUR_ID"))
                applyColorFilter(holder.musicIcon, selectedColorFilter);
        }
        else
        {
            if(identifier == 0)
                applyColorFilter(holder.thumbnail, unselectedColorFilter);
            else if(item.containsKey("FLAVOUR_ID"))
                applyColorFilter(holder.musicIcon, unselectedColorFilter);

            holder.parentLayout.setBackground(null);
            holder.title.setBackgroundColor(unselectedBackgroundColor);
        }

        // FLAVOUR_NAME_STRING holds a string resource id, hence the int cast.
        holder.title.setText((int)item.get("FLAVOUR_NAME_STRING"));
    }

    /**
     * Only reached for unlocked items: shows the unlocked badge when the reward manager reports
     * this id as unlocked by an ad, otherwise hides the badge.
     */
    private void updateLockBadge(FilterViewHolder holder, int identifier)
    {
        if(lockChecker.isRewardedForAd(identifier))
        {
            holder.proBadge.setBackgroundResource(R.drawable.pro_badge_themes_unlocked);
            holder.proBadge.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.proBadge.setVisibility(View.GONE);
        }
    }

    private void applyColorFilter(ImageView targetView, PorterDuffColorFilter colorFilter)
    {
        // The drawable is read before the filter is set and put back afterwards, so only the tint
        // changes.
        Drawable drawable = targetView.getDrawable();
        targetView.setColorFilter(colorFilter);
        targetView.setImageDrawable(drawable);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Redraws only when the value changes; currentIndex is an item id, not a position. Example:
     * updateProgress(40, 405) stores 40 and redraws the tile whose FLAVOUR_ID is 405.
     */
    public void updateProgress(int progress, int currentIndex)
    {
        if(downloadProgress != progress)
        {
            downloadProgress = progress;
            notifyItemChanged(positionOf(currentIndex));
        }
    }

    /**
     * Counts the items before the first one whose FLAVOUR_ID, or FILTER_VIDEO_EFFECT for filters,
     * equals identifier; returns items.size() when none match.
     */
    public int positionOf(int identifier)
    {
        int count = 0;
        for(HashMap<String, Object> item : items)
        {
            boolean hasFlavour = item.containsKey("FLAVOUR_ID");
            boolean hasVideoFx = !item.containsKey("FLAVOUR_ID");

            if(hasFlavour && (int)item.get("FLAVOUR_ID") == identifier)
                break;
            else if(hasVideoFx && (int)item.get("FILTER_VIDEO_EFFECT") == identifier)
                break;
            count++;
        }
        return count;
    }

    /**
     * Non-static inner class, so it can use the adapter's context, listener, downloader and
     * selection fields.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public ImageView                        thumbnail;
        ImageView                               musicIcon;
        TextView                                title;
        FrameLayout                             parentLayout;
        ProgressBar                             indeterminateProgress;
        View                                    progressOverlay;
        DeterminateCircularProgressBar          determinateProgress;
        View                                    downloadStatus;
        ImageView                               proBadge;

        FilterViewHolder(View view)
        {
            super(view);
            thumbnail = (ImageView)view.findViewById(R.id.grid_image);
            musicIcon = (ImageView)view.findViewById(R.id.grid_music_image);
            title = (TextView)view.findViewById(R.id.grid_text);
            parentLayout = (FrameLayout)view.findViewById(R.id.parent);
            Typeface tf = AADazzleApplication.getLibraryTypeface();
            title.setTypeface(tf);
            indeterminateProgress = (ProgressBar)view.findViewById(R.id.theme_filter_progress_indeterminate);
            progressOverlay = view.findViewById(R.id.theme_filter_progress_overlay);
            determinateProgress = (DeterminateCircularProgressBar)view.findViewById(R.id.theme_filter_progress_determinate);
            determinateProgress.setProgressColor(GlitchStarUtils.getColorCompat(context, R.color.app_accent_pink));
            determinateProgress.setInnerStrokeWidth(context.getResources().getDimension(R.dimen.edit_download_progress_inner_width));
            determinateProgress.setOuterStrokeWidth(context.getResources().getDimension(R.dimen.edit_download_progress_outer_width));
            downloadStatus = view.findViewById(R.id.theme_filter_download_status);
            proBadge = (ImageView) view.findViewById(R.id.pro_badge);
            // The row's tag holds the holder; clicks read the item map from the thumbnail's tag
            // instead.
            view.setTag(this);
        }

        @Override
        public void onClick(View v)
        {

            // The thumbnail's tag holds the item map set in onBindViewHolder.
            final HashMap<String, Object> regionItem = (HashMap<String, Object>)v.getTag();

            // Don't select while the resource still needs downloading

            if(handleDownloadClick(regionItem))
                return;


            // Clicking the tile that is already selected does nothing.
            if(regionItem.containsKey("SELECTED") == false || ((boolean)regionItem.get("SELECTED")) == false)
            {
                // If the movie doesn't fit the new item's supported video and audio effects,
                // playback is paused and the selection happens only on the dialog's positive
                // button.
                pendingConfirm = AADazzleApplication.getMovie().hasMismatch((int[])regionItem.get("SUPPORTED_VIDEO_FX"), (int[])regionItem.get("SUPPORTED_AUDIO_FX"));
                if(pendingConfirm)
                {
                    try
                    {
                        playbackListener.onPlaybackPaused();
                    }
                    catch(NullPointerException e)
                    {
                        // A NullPointerException from pausing is printed and the dialog is still
                        // shown.
                        e.printStackTrace();
                    }


                    DialogUtils.showConfirmDialog(context, R.string.change_theme_alert, new DialogUtils.PositiveClickListener() {
                        @Override
                        public void onPositiveClicked() {
                            pendingConfirm = false;
                            selectTheme(regionItem);
                        }
                    });

                }
                else
                {
                    selectTheme(regionItem);
                }
            }
        }

        /**
         * Moves the SELECTED flag, records this position, sends filters to onFilterSelected and
         * themes to onSelectingFlavour, then redraws every row so the old tile loses its
         * highlight. Any exception is printed and the state is left as far as it got.
         */
        private void selectTheme(HashMap<String, Object> regionItem)
        {

            try
            {
                if(selectedItem != null)
                    selectedItem.put("SELECTED", false);
                regionItem.put("SELECTED", true);
                selectedItem = regionItem;
                selectedIndex = getAdapterPosition();

                if(regionItem.containsKey("FLAVOUR_ID") == false)
                {
                    playbackListener.onFilterSelected(regionItem);
                }
                else
                    playbackListener.onSelectingFlavour(regionItem);

                notifyDataSetChanged();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Returns true, consuming the click, only for an on-demand theme that isn't downloaded
         * yet. A running download for it is cancelled; otherwise a spinner shows and a recorder
         * for the theme is handed to onStartDownload.
         */
        private boolean handleDownloadClick(final HashMap<String, Object> regionItem)
        {
            if(regionItem.containsKey("RESOURCE_IS_ON_DEMAND") && (boolean) regionItem.get("RESOURCE_IS_ON_DEMAND"))
            {
                ThemeType resourceType = themeRepository.codeToTheme((int)regionItem.get("FLAVOUR_ID"));
                if(themeDownloader.isThemeDownloaded(resourceType) == false)
                {
                    int flavourId = (int)regionItem.get("FLAVOUR_ID");

                    if(playbackListener.isDownloading(flavourId))
                    {
                        playbackListener.cancelDownload(flavourId);
                        determinateProgress.setProgress(0);
                    }
                    else
                    {
                        indeterminateProgress.setVisibility(View.VISIBLE);

                        determinateProgress.setProgress(0);

                        final FilterViewHolder holder = this;
                        // Hides the circular bar on a later pass of the view's message queue,
                        // after the progress reset.
                        determinateProgress.post(new Runnable() {
                            @Override
                            public void run() {
                                holder.determinateProgress.setVisibility(View.GONE);
                            }
                        });

                        Recorder recorder = themeDownloader.createRecorderForTheme(resourceType);
                        playbackListener.onStartDownload(recorder, flavourId);
                    }

                    // Re-binds the row so the overlay and badges follow the listener's download
                    // state.
                    notifyItemChanged(getAdapterPosition());
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Adds a pause hook, called before the change-theme dialog is shown.
     */
    public interface ThemeFilterListener extends FilterListener
    {
        void                        onPlaybackPaused();
    }

    // Explicitly move effect 506 to pos[0]

    private void moveEffectToTop()
    {
        // Any exception, such as an effect value that isn't an Integer, is swallowed and the order
        // stays as it was.
        try
        {
            for (HashMap<String, Object> item : items)
            {
                if (item.containsKey("FILTER_VIDEO_EFFECT"))
                {
                    int effect = (int) item.get("FILTER_VIDEO_EFFECT");
                    if (effect == 506)
                    {
                        items.remove(item);
                        items.add(0, item);
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }
}
