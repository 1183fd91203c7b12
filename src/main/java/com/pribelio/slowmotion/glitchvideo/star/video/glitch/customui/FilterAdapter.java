/*
 * Shows a paged strip of effect items from two lists, video and audio, each built from a theme's
 * id arrays and padded with null entries to a whole number of rows of columnCount. The recycler
 * view asks for widths and row spacing, and reports viewport width and page changes.
 * computeItemSizes measures each entry of currentList, then computeOffsets spreads the leftover
 * viewport width across each row, so sizes must always be computed first. Binding reads ownership,
 * on-demand download state and the active filters held in AADazzleApplication. Clicks start or
 * cancel downloads, or move the selected position so the next bind toggles the filter and informs
 * the listener.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.RewardedUnlockManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.RegionManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.PlaybackController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.helper.IntIntMap;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZPlayerFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.MediaFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.ModeResolver;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.Recorder;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.mapping.EnumCodeMapper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.AudioClip;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.StickerType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

/**
 * Serves item widths and row spacing to the recycler view as a page listener, and clears the
 * active effect when playback reports that an instant action has ended.
 */
public class FilterAdapter extends RecyclerView.Adapter implements InstantActionRecyclerView.PageListener, PlaybackController.PlaybackListener {

    private static final String logTag = "FilterAdapter";

    private FilterListener listener;

    /**
     * Holds one width per entry of currentList, null padding slots included, so its length is
     * always a multiple of columnCount once padding has run.
     */
    private int[] itemSizes;
    /**
     * Holds one spacing value per row. It stays null until computeOffsets runs with a positive
     * viewport width.
     */
    private int[] rowOffsets;

    private Context context;

    /**
     * Mode 0 shows videoFilters and mode 1 shows audioFilters. applyFlavour sets it to -1, so the
     * next onModeSet call with 0 or 1 passes its equality check.
     */
    private int mode = 0;
    /**
     * Rotation in degrees. 90 and 270 switch to the landscape item layout and width, and any other
     * value uses the portrait rules.
     */
    private float rotation = 0.f;

    private float imageSize;
    private float landImageSize;
    private Paint textPaint = new Paint();
    private Typeface typeface;
    /**
     * Points at videoFilters or audioFilters itself, not at a copy, so refilling those lists
     * changes what this adapter shows.
     */
    private ArrayList<HashMap<String, Object>> currentList;

    private ArrayList<HashMap<String, Object>> videoFilters = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> audioFilters = new ArrayList<>();
    /**
     * A one-shot flag. onClick sets it, and the first applySelectionState call after that resets
     * it to -1, so only that bind toggles the selection.
     */
    private int clickedPosition = -1;
    private int selectedVideoPosition = -1;
    private int selectedAudioPosition = -1;

    /**
     * As an ARGB int, -1 is opaque white, so a MULTIPLY tint with it leaves the image colours
     * unchanged.
     */
    private int unselectedColor = -1;

    /**
     * Stays -1 until onWidthChanged reports a width, and computeOffsets does no spacing work while
     * it is not positive.
     */
    private int viewportWidth = -1;
    private int currentPage = 0;

    private int marginNormalHalf;
    private int marginEndHalf;
    private int marginFirstStart;
    private int marginNormalHalfLand;
    private int marginEndHalfLand;
    private int marginFirstStartLand;

    private int marginStart;
    private int landItemWidth;

    /**
     * Set to true when null slots are appended. computeOffsets reads them to pick the margin
     * formula for the last row of the current mode.
     */
    private boolean videoPadded = false;
    private boolean audioPadded = false;

    /**
     * Static, so every adapter instance shares it, and the last constructor to run sets it to 7 on
     * tablets or 4 otherwise.
     */
    public static int columnCount;

    /**
     * Starts as the resource colour. pickSelectedColor replaces it with a catalog colour when the
     * listener is a DZPlayerFragment.
     */
    private int selectedColor;

    private EnumCodeMapper resourceRegistry = new EnumCodeMapper();
    private ModeResolver audioDownloader;
    private ModeResolver videoDownloader;

    /**
     * Resolved once in the constructor. Its resourceId becomes the item background in
     * setSelectableBackground.
     */
    private TypedValue selectableBackground = new TypedValue();

    private int downloadOverlayColor;

    private RewardedUnlockManager unlockChecker;

    /**
     * Maps a filter id to the last progress passed to updateDownloadProgress. A value of zero or
     * less shows the indeterminate spinner instead of the ring.
     */
    private IntIntMap downloadProgressTracker;

    /**
     * Set on each click and in applyFlavour. pickSelectedColor reads it to advance the shared
     * colour position once per selection change, then clears it.
     */
    private boolean selectionChanged = false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter. The
     * end-of-action callbacks post their resets here.
     */
    private final Handler mainHandler = new Handler();

    private ArrayList<HashMap<String, Object>> allFilters;

    /**
     * Picks the EDIT_ id arrays when true and the LIVE_ arrays otherwise, both here and in
     * applyFlavour.
     */
    private boolean editMode;

    /**
     * When true, items the user doesn't own are dimmed and have no click listener, and clicks on
     * them return early.
     */
    private boolean lockedMode;


    /**
     * Builds both lists from the catalog theme whose FLAVOUR_ID is 0 and starts on the video list.
     * computeOffsets only notifies here, because viewportWidth is still -1. The real spacing comes
     * later from onWidthChanged, after the margin fields below are loaded.
     */
    public FilterAdapter(Context context, ArrayList<HashMap<String, Object>> allFilters, boolean editMode) {
        this.context = context;

        if (GlitchStarUtils.isTablet(this.context)) {
            columnCount = 7;
        } else {
            columnCount = 4;
        }
        HashMap<String, Object> selectedTheme = null;

        //Get default one
        ArrayList<HashMap<String, Object>> themes = EffectCatalog.getThemes();
        // The loop has no break, so if several themes have FLAVOUR_ID 0, the last one wins.
        for (HashMap<String, Object> theme : themes) {
            int flavourId = (Integer) theme.get("FLAVOUR_ID");
            if (flavourId == 0) {
                selectedTheme = theme;
            }
        }

        typeface = AADazzleApplication.getAppTypeface();

        this.allFilters = allFilters;
        this.editMode = editMode;

        downloadProgressTracker = new IntIntMap();

        int[] videoIds;
        if (editMode) {
            videoIds = (int[]) selectedTheme.get("EDIT_FLAVOUR_VIDEO_FX");
        } else {
            videoIds = (int[]) selectedTheme.get("LIVE_FLAVOUR_VIDEO_FX");

        }
        int[] audioIds;
        if (editMode) {
            audioIds = (int[]) selectedTheme.get("EDIT_FLAVOUR_AUDIO_FX");
        } else {
            audioIds = (int[]) selectedTheme.get("LIVE_FLAVOUR_AUDIO_FX");
        }

        // Ids are resolved in array order by a linear scan of allFilters. An id with no match is
        // skipped, and a repeated id adds the same map twice.
        if (videoIds != null) {
            for (int videoId : videoIds) {
                for (HashMap<String, Object> filterInfo : this.allFilters) {
                    int filterId = (Integer) filterInfo.get("FILTER_ID");
                    if (filterId == videoId) {
                        this.videoFilters.add(filterInfo);
                        break;
                    }
                }
            }
        }

        if (audioIds != null) {
            for (int audioId : audioIds) {
                for (HashMap<String, Object> filterInfo : this.allFilters) {
                    int filterId = (Integer) filterInfo.get("FILTER_ID");
                    if (filterId == audioId) {
                        this.audioFilters.add(filterInfo);
                        break;
                    }
                }
            }
        }

        //addLayoutPadding
        if (this.videoFilters.size() % columnCount != 0) {
            // The null entries render as blank slots through bindEmptySlot. For example, 10 video
            // filters with columnCount 4 gives 10 % 4 = 2, so toPad is 2 and the list grows to 12
            // entries, which is 3 full rows.
            int toPad = columnCount - this.videoFilters.size() % columnCount;
            int i = toPad;
            while (i > 0) {
                videoPadded = true;
                this.videoFilters.add(null);
                i--;
            }
        }

        //addLayoutPadding
        if (this.audioFilters.size() % columnCount != 0) {
            // With columnCount 7 on a tablet, 5 audio filters gives toPad = 7 - 5 = 2, which fills
            // exactly one row.
            int toPad = columnCount - this.audioFilters.size() % columnCount;
            int i = toPad;
            while (i > 0) {
                audioPadded = true;
                this.audioFilters.add(null);
                i--;
            }
        }

        // The text size sets up textPaint for measuring names in computeItemSizes and also feeds
        // landItemWidth below.
        float textSize = getDimension(R.dimen.ia_item_text_size);
        imageSize = getDimension(R.dimen.ia_item_image_size);
        landImageSize = getDimension(R.dimen.ia_item_image_size_land);

        // currentList must be set before computeItemSizes, which iterates it.
        currentList = videoFilters;

        textPaint.setTypeface(this.typeface);
        textPaint.setTextSize(textSize);

        computeItemSizes();
        computeOffsets();

        marginNormalHalf = (int) getDimension(R.dimen.ia_item_margin_normal_half);
        marginEndHalf = (int) getDimension(R.dimen.ia_item_margin_end_half);
        marginFirstStart = (int) getDimension(R.dimen.ia_item_margin_first_start);

        marginNormalHalfLand = (int) getDimension(R.dimen.ia_item_margin_normal_half_land);
        marginEndHalfLand = (int) getDimension(R.dimen.ia_item_margin_end_half_land);
        marginFirstStartLand = (int) getDimension(R.dimen.ia_item_margin_first_start_land);

        marginStart = (int) getDimension(R.dimen.ia_item_margin_start);
        // Every non-empty landscape item gets this one width, made of the image size plus the text
        // top margin plus the text size, instead of a measured name width.
        landItemWidth = (int) (landImageSize + getDimension(R.dimen.ia_text_margin_top_land) + textSize);

        selectedColor = GlitchStarUtils.getColorCompat(this.context, R.color.ia_selected_color);

        // Two separate resolvers, each with its own base address: one checks and fetches audio
        // clips, the other fetches sticker assets for video effects.
        audioDownloader = MediaFactory.createModeResolver();
        videoDownloader = MediaFactory.createModeResolver();

        audioDownloader.setBaseUrl("https://cdn.example/OnDemand/AudioClips/");
        videoDownloader.setBaseUrl("https://cdn.example/OnDemand/Themes/");

        // On Lollipop and later the borderless ripple is used, and setSelectableBackground puts it
        // on holderView. Older versions put the plain selectable background on itemView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, this.selectableBackground, true);
        } else {
            this.context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, this.selectableBackground, true);
        }

        downloadOverlayColor = GlitchStarUtils.getColorCompat(this.context, R.color.effects_image_download_overlay);

        // If RegionManager throws, the exception is swallowed and unlockChecker stays null.
        try {
            this.unlockChecker = RegionManager.getInstance(this.context).getRewardManager();
        } catch (Exception e) {

        }

    }

    /**
     * Refreshes every row, because lockedMode decides dimming and click handling in
     * bindViewHolder.
     */
    public void setLockedMode(boolean lockedMode) {
        this.lockedMode = lockedMode;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, padding nulls included, not a copy.
     */
    public ArrayList<HashMap<String, Object>> getCurrentList() {
        return currentList;
    }

    private float getDimension(int id) {
        return this.context.getResources().getDimension(id);
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Returns early on an unchanged value. Otherwise it recomputes sizes and then offsets, and the
     * notifyDataSetChanged inside computeOffsets makes rows rebind, which can change their view
     * type.
     */
    public void setRotation(float rotation) {
        if (this.rotation == rotation) {
            return;
        }
        this.rotation = rotation;
        computeItemSizes();
        computeOffsets();
    }

    /**
     * Clears both selections and both listener filters, then rebuilds both lists from the new
     * flavour and marks where its default filter lands. clear() keeps the same list objects, so
     * currentList still points at one of them. Item sizes are not recomputed here; setting mode to
     * -1 lets a later onModeSet rebuild them.
     */
    public void applyFlavour(HashMap<String, Object> flavourData) {
        this.videoFilters.clear();
        this.audioFilters.clear();

        currentPage = 0;
        clickedPosition = -1;
        selectedVideoPosition = -1;
        selectedAudioPosition = -1;
        AADazzleApplication.setActiveVideoFilter(null);
        AADazzleApplication.setActiveAudioFilter(null);
        // The argument is the filter type: 0 removes the audio filter and 1 removes the video
        // filter, matching the end-of-action callbacks.
        listener.onRemoveFilter(0);
        listener.onRemoveFilter(1);

        HashMap<String, Object> defaultFilter = EffectCatalog.getFilterById((Integer) flavourData.get("default_filter_id"));

        // Set so that the pickSelectedColor call made when the default filter is found advances
        // the colour position once.
        selectionChanged = true;

        int defaultFilterId = (Integer) defaultFilter.get("FILTER_ID");
        int filterType = (Integer) defaultFilter.get("FILTER_TYPE");

        int[] videoIds;
        if (editMode) {
            videoIds = (int[]) flavourData.get("EDIT_FLAVOUR_VIDEO_FX");
        } else {
            videoIds = (int[]) flavourData.get("LIVE_FLAVOUR_VIDEO_FX");
        }
        int[] audioIds;
        if (editMode) {
            audioIds = (int[]) flavourData.get("EDIT_FLAVOUR_AUDIO_FX");
        } else {
            audioIds = (int[]) flavourData.get("LIVE_FLAVOUR_AUDIO_FX");
        }

        // index counts only the entries actually added, so it equals that entry's position in
        // videoFilters when the default id matches.
        int index = 0;
        if (videoIds != null) {
            for (int videoId : videoIds) {
                for (HashMap<String, Object> info : this.allFilters) {
                    int filterId = (Integer) info.get("FILTER_ID");
                    if (filterId == videoId) {
                        // When the default filter is a video filter, its position becomes the
                        // selected video position and the video colour is picked before that row
                        // is refreshed.
                        if (((Integer) info.get("FILTER_ID")) == defaultFilterId) {
                            this.selectedVideoPosition = index;
                            pickSelectedColor(false);
                            notifyItemChanged(this.selectedVideoPosition);
                        }
                        this.videoFilters.add(info);
                        index++;
                        break;
                    }
                }
            }
        }

        index = 0;
        if (audioIds != null) {
            for (int audioId : audioIds) {
                for (HashMap<String, Object> info : this.allFilters) {
                    int filterId = (Integer) info.get("FILTER_ID");
                    if (filterId == audioId) {
                        // Same as the video case, but with the audio colour, and the colour is
                        // picked before the position is stored.
                        if (((Integer) info.get("FILTER_ID")) == defaultFilterId) {
                            pickSelectedColor(true);
                            this.selectedAudioPosition = index;
                            notifyItemChanged(this.selectedAudioPosition);
                        }
                        this.audioFilters.add(info);
                        index++;
                        break;
                    }
                }
            }
        }

        //addLayoutPadding
        if (this.videoFilters.size() % columnCount != 0) {
            // The padding is recomputed on the refilled list, for example 6 entries with
            // columnCount 4 gets 2 nulls.
            int toPad = columnCount - this.videoFilters.size() % columnCount;
            int i = toPad;
            while (i > 0) {
                videoPadded = true;
                this.videoFilters.add(null);
                i--;
            }
        }

        //addLayoutPadding
        if (this.audioFilters.size() % columnCount != 0) {
            // Same padding for the refilled audio list.
            int toPad = columnCount - this.audioFilters.size() % columnCount;
            int i = toPad;
            while (i > 0) {
                audioPadded = true;
                this.audioFilters.add(null);
                i--;
            }
        }

        // Resets mode so the listener's next onModeSet call cannot be skipped by the equality
        // check.
        this.mode = -1;

        // A video default (type 1) activates as the video filter and asks for mode 0. An audio
        // default (type 0) asks for mode 1, except id 100, which asks for mode 0.
        if (filterType == 1) {
            AADazzleApplication.setActiveVideoFilter(defaultFilter);
            listener.changeMode(0);
        } else if (filterType == 0) {
            AADazzleApplication.setActiveAudioFilter(defaultFilter);
            if (defaultFilterId == 100) {
                listener.changeMode(0);
            } else {
                listener.changeMode(1);
            }
        }
    }

    /**
     * Must be called before applyFlavour, binding, clicks or the end-of-action callbacks, all of
     * which call the listener without a null check.
     */
    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * Works only when the listener is a DZPlayerFragment. Otherwise selectedColor keeps its
     * previous value. The shared colour position advances at most once per selectionChanged, so
     * rebinding the same selection keeps the same colour.
     */
    private void pickSelectedColor(boolean isAudio) {
        if (listener instanceof DZPlayerFragment) {
            if (isAudio) {
                if (selectionChanged) {
                    AADazzleApplication.incrementAudioRandomColorPosition();
                    selectionChanged = false;
                }

                String audioColor = EffectCatalog.getColorHex(AADazzleApplication.getRandomAudioColor());
                selectedColor = Color.parseColor(audioColor);

            } else {
                if (selectionChanged) {
                    AADazzleApplication.incrementRandomColorPosition();
                    selectionChanged = false;
                }
                String videoColor = EffectCatalog.getColorHex(AADazzleApplication.getRandomColor());
                selectedColor = Color.parseColor(videoColor);
            }
        }
    }

    /**
     * Refreshes selectedColor, then tints the ImageView itself by multiplying with it. The
     * drawable is set back on the view afterwards.
     */
    private void applySelectedTint(ImageView imageView, boolean isAudio) {
        pickSelectedColor(isAudio);

        Drawable drawable = imageView.getDrawable();

        imageView.setColorFilter(new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY));
        imageView.setImageDrawable(drawable);
    }

    /**
     * Clears any earlier view tint first, so the download overlay colour replaces the selection
     * tint instead of stacking on it.
     */
    private void applyOverlayTint(ImageView imageView) {

        imageView.clearColorFilter();

        Drawable drawable = imageView.getDrawable();

        imageView.setColorFilter(new PorterDuffColorFilter(downloadOverlayColor, PorterDuff.Mode.MULTIPLY));
        imageView.setImageDrawable(drawable);
    }

    private void dimViews(ImageView imageView, TextView textView, View downloadView) {
        imageView.setAlpha(0.4f);
        textView.setAlpha(0.4f);
        downloadView.setAlpha(0.4f);
    }

    private void resetViewAlpha(ImageView imageView, TextView textView, View downloadView) {
        imageView.setAlpha(1.f);
        textView.setAlpha(1.f);
        downloadView.setAlpha(1.f);
    }

    /**
     * Puts the filter on the drawable rather than the ImageView. With the default white colour,
     * the multiply leaves the image as drawn.
     */
    private void applyUnselectedTint(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        drawable.setColorFilter(new PorterDuffColorFilter(unselectedColor, PorterDuff.Mode.MULTIPLY));
        imageView.setImageDrawable(drawable);
    }

    /**
     * Each old position is notified before it is reset to -1, so those rows rebind as unselected.
     */
    public void clearSelection() {
        AADazzleApplication.setActiveVideoFilter(null);
        notifyItemChanged(selectedVideoPosition);
        selectedVideoPosition = -1;

        AADazzleApplication.setActiveAudioFilter(null);
        notifyItemChanged(selectedAudioPosition);
        selectedAudioPosition = -1;
    }

    /**
     * Skipped when the mode is unchanged. Otherwise it switches currentList, returns to page 0,
     * and rebuilds sizes and spacing for the new list. A mode other than 0 or 1 keeps the list but
     * still resets the page and recomputes.
     */
    @Override
    public void onModeSet(int mode) {
        if (this.mode == mode) {
            return;
        }

        this.mode = mode;

        switch (mode) {
            case 0:
                listener.updateOnModeChanged(0);
                currentList = videoFilters;
                break;
            case 1:
                listener.updateOnModeChanged(1);
                currentList = audioFilters;
                break;
        }
        currentPage = 0;

        computeItemSizes();
        computeOffsets();
    }

    /**
     * A portrait item takes the wider of its image and its measured name: with imageSize 60 px, a
     * name measuring 75 px gives 75 and one measuring 40 px gives 60. Null slots take the image
     * size for the current orientation, and landscape items take landItemWidth.
     */
    private void computeItemSizes() {
        int index = 0;
        this.itemSizes = new int[currentList.size()];
        for (HashMap<String, Object> info : currentList) {
            if (info == null) {
                if (this.rotation == 90 || this.rotation == 270) {
                    this.itemSizes[index] = (int) landImageSize;
                } else {
                    this.itemSizes[index] = (int) imageSize;
                }
                index++;
                continue;
            }
            if (this.rotation == 90 || this.rotation == 270) {
                this.itemSizes[index] = landItemWidth;
            } else {
                int itemNameId = (Integer) info.get("FILTER_NAME_STRING");
                String filterName = this.context.getResources().getString(itemNameId);
                float textWidth = textPaint.measureText(filterName);

                if (textWidth > imageSize) {
                    this.itemSizes[index] = (int) textWidth;
                } else {
                    this.itemSizes[index] = (int) imageSize;
                }
            }
            index++;
        }
    }

    /**
     * Recomputes spacing only when the width actually changes.
     */
    @Override
    public void onWidthChanged(int viewportWidth) {
        if (this.viewportWidth != viewportWidth) {
            this.viewportWidth = viewportWidth;
            computeOffsets();
        }
    }

    // Per-row spacing so that each row of columnCount items fills the viewport width.
    private void computeOffsets() {
        // Until a width is known, rowOffsets keeps its old value (null at first), and only the
        // refresh at the end runs.
        if (this.viewportWidth > 0) {
            int totalRows = this.itemSizes.length / columnCount;
            rowOffsets = new int[totalRows];
            int row = 0;
            while (row < totalRows) {
                int sum = 0;
                int currentIndex = 0;
                int index = 0;
                int marginFirst = 0;
                if (row == 0) {
                    for (index = 0; index < columnCount; index++) {
                        currentIndex = index;
                        sum += this.itemSizes[currentIndex];
                    }
                    // When a second row exists, half of its first item is reserved, since on page
                    // 0 that neighbouring item sits after this row with its own end-half margins.
                    if (this.itemSizes.length > columnCount) {
                        currentIndex = columnCount;
                        marginFirst = this.itemSizes[currentIndex] / 2;
                    } else {
                        if (this.rotation == 90 || this.rotation == 270) {
                            marginFirst = marginFirstStartLand;
                        } else {
                            marginFirst = marginFirstStart;
                        }
                    }
                    // From here currentIndex holds the first-start margin and index holds the
                    // end-half margin, not positions.
                    if (this.rotation == 90 || this.rotation == 270) {
                        currentIndex = marginFirstStartLand;
                    } else {
                        currentIndex = marginFirstStart;
                    }

                    if (this.rotation == 90 || this.rotation == 270) {
                        index = marginEndHalfLand;
                    } else {
                        index = marginEndHalf;
                    }

                    if (this.rotation == 90 || this.rotation == 270) {
                        // Landscape also subtracts marginStart.
                        this.rowOffsets[row] = (this.viewportWidth - currentIndex - marginFirst - sum - index - marginStart) / columnCount;
                    } else {
                        this.rowOffsets[row] = (this.viewportWidth - currentIndex - marginFirst - sum - index) / columnCount;
                    }
                } else if (row == totalRows - 1) {
                    // A padded last row reserves the first-start margin, half of the previous
                    // row's last item, and one end-half margin.
                    if ((this.mode == 0 && this.videoPadded)
                            || (this.mode == 1 && this.audioPadded)) {
                        for (int i = columnCount * row; i < columnCount * row + columnCount; i++) {
                            index = i;
                            sum += this.itemSizes[index];
                        }
                        if (this.rotation == 90 || this.rotation == 270) {
                            currentIndex = marginFirstStartLand;
                        } else {
                            currentIndex = marginFirstStart;
                        }
                        if (this.rotation == 90 || this.rotation == 270) {
                            index = marginEndHalfLand;
                        } else {
                            index = marginEndHalf;
                        }

                        // The item at columnCount * row - 1 is the last item of the previous row.
                        sum += currentIndex + (this.itemSizes[(columnCount * row) - 1] / 2 + index);

                    } else {
                        if (this.rotation == 90 || this.rotation == 270) {
                            index = marginEndHalfLand;
                        } else {
                            index = marginEndHalf;
                        }
                        // An unpadded last row reserves half of the previous row's last item plus
                        // an end-half margin, then adds its own items and the first-start margin.
                        sum += this.itemSizes[(columnCount * row) - 1] / 2 + index;
                        currentIndex = (columnCount * row) + columnCount;
                        if (this.itemSizes.length > currentIndex) {
                            if (this.rotation == 90 || this.rotation == 270) {
                                index = marginEndHalfLand;
                            } else {
                                index = marginEndHalf;
                            }
                            sum += (this.itemSizes[currentIndex] / 2 + index);
                        }
                        for (index = columnCount * row; index < columnCount * row + columnCount; index++) {
                            sum += this.itemSizes[index];
                        }
                        if (this.rotation == 90 || this.rotation == 270) {
                            index = marginFirstStartLand;
                        } else {
                            index = marginFirstStart;
                        }
                        sum += index;
                    }
                    this.rowOffsets[row] = (this.viewportWidth - sum) / columnCount;
                } else {
                    if (this.rotation == 90 || this.rotation == 270) {
                        index = marginEndHalfLand;
                    } else {
                        index = marginEndHalf;
                    }

                    // A middle row reserves half of the previous row's last item and, if a next
                    // row exists, half of that row's first item, each with an end-half margin.
                    sum = index;
                    currentIndex = (columnCount * row) - 1;
                    sum += this.itemSizes[currentIndex] / 2;

                    index = (columnCount * row) + columnCount;

                    // A next row exists when the index of its first item is still inside
                    // itemSizes.
                    if (this.itemSizes.length > index) {

                        if (this.rotation == 90 || this.rotation == 270) {
                            currentIndex = marginEndHalfLand;
                        } else {
                            currentIndex = marginEndHalf;
                        }
                        currentIndex += this.itemSizes[index] / 2;

                        sum += currentIndex;
                    }

                    for (index = columnCount * row; index < columnCount * row + columnCount; index++) {
                        sum += this.itemSizes[index];
                    }

                    // In the example with twelve items of 150, a middle row sums 10+75+10+75+600 =
                    // 770, giving (1080-770)/4 = 77.
                    this.rowOffsets[row] = (this.viewportWidth - sum) / columnCount;
                }
                row++;
            }
        }
        // Runs whether or not spacing was computed, so each call rebinds every visible row.
        notifyDataSetChanged();
    }

    @Override
    public int getItemWidth(int position) {
        // Indexed by adapter position, and padding slots included.
        return itemSizes[position];
    }

    @Override
    public int getItemSpacing(int position) {
        // Reads rowOffsets, which has one entry per row, and it is only valid after a positive
        // width has been reported.
        return rowOffsets[position];
    }

    @Override
    public void onLastVisibleItemChanged(int lastVisibleItem) {

    }

    /**
     * A repeated page is ignored. A new page refreshes all rows, because applyItemMargins picks
     * margins from currentPage.
     */
    @Override
    public void onPageChanged(int page) {
        if (this.currentPage == page) {
            return;
        }
        this.currentPage = page;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 inflates the landscape layout and type 2 the portrait one, so a rotation change
        // followed by a refresh creates holders of the other type.
        if (this.rotation == 90 || this.rotation == 270) {
            return 1;
        }
        return 2;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FilterViewHolder) holder, position);
    }

    /**
     * Shows the unlocked badge when this filter has been granted through a rewarded ad, and hides
     * the badge otherwise.
     */
    private void applyProBadge(FilterViewHolder holder, int filterId) {
        if (this.unlockChecker.isRewardedForAd(filterId)) {
            holder.proBadgeView.setBackgroundResource(R.drawable.pro_badge_unlocked);
            holder.proBadgeView.setVisibility(View.VISIBLE);
        } else {
            holder.proBadgeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks base margins by position within groups of four, then overrides them from rowOffsets
     * once spacing exists. On other pages the neighbour items on either side of the current page
     * get end-half margins and the rest take their row's spacing: with columnCount 4 on page 2,
     * positions 7 and 12 are neighbours and positions 8 to 11 get rowOffsets[2]. The margins then
     * go onto the widest child in portrait, or into the item width in landscape.
     */
    private void applyItemMargins(FilterViewHolder holder, int position, HashMap<String, Object> filterInfo) {
        int currentMarginStart = 0;
        int currentMarginEnd = 0;
        // The fourth item of each group of four gets end-half margins on both sides; the others
        // get normal half margins, and the group's first item has no start margin.
        if ((position + 1) % 4 == 0) {
            if (this.rotation == 90 || this.rotation == 270) {
                currentMarginStart = this.marginEndHalfLand;
                currentMarginEnd = this.marginEndHalfLand;
            } else {
                currentMarginStart = this.marginEndHalf;
                currentMarginEnd = this.marginEndHalf;
            }
        } else {
            if ((position == 0) || (position % 4 == 0)) {
                currentMarginStart = 0;
            } else {
                if (this.rotation == 90 || this.rotation == 270) {
                    currentMarginStart = marginNormalHalfLand;
                } else {
                    currentMarginStart = marginNormalHalf;
                }
            }

            if (this.rotation == 90 || this.rotation == 270) {
                currentMarginEnd = marginNormalHalfLand;
            } else {
                currentMarginEnd = marginNormalHalf;
            }
        }

        if (this.rowOffsets != null) {
            // On page 0, positions up to columnCount take the first row's spacing as their end
            // margin. The item at columnCount, the first of row two, instead gets end-half margins
            // on both sides.
            if (this.currentPage == 0 && position <= columnCount) {
                currentMarginEnd = this.rowOffsets[0];

                if (position == columnCount) {
                    if (this.rotation == 90 || this.rotation == 270) {
                        currentMarginStart = this.marginEndHalfLand;
                        currentMarginEnd = this.marginEndHalfLand;
                    } else {
                        currentMarginStart = this.marginEndHalf;
                        currentMarginEnd = this.marginEndHalf;
                    }
                } else {
                    currentMarginStart = 0;
                }
            } else {
                int currentRow = this.currentPage;
                int previousPageEnd = columnCount * currentRow - 1;

                if (position == columnCount * currentRow + columnCount || position == previousPageEnd) {
                    if (this.rotation == 90 || this.rotation == 270) {
                        currentMarginStart = this.marginEndHalfLand;
                        currentMarginEnd = this.marginEndHalfLand;
                    } else {
                        currentMarginStart = this.marginEndHalf;
                        currentMarginEnd = this.marginEndHalf;
                    }
                } else {
                    currentMarginEnd = this.rowOffsets[position / columnCount];
                    currentMarginStart = 0;
                }
            }
        }

        RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams());

        RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();

        // Portrait builds fresh wrap-content params. The spacing goes on the image when the item
        // width equals the image size, and on the name when the name is wider.
        if (this.rotation == 0.f) {
            layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

            if (this.itemSizes[position] == (int) imageSize) {
                nameParams.leftMargin = 0;
                nameParams.rightMargin = 0;
                nameParams.topMargin = 0;
                nameParams.bottomMargin = 0;

                imageParams.leftMargin = currentMarginStart;
                imageParams.rightMargin = currentMarginEnd;
                imageParams.topMargin = 0;
                imageParams.bottomMargin = 0;
            } else {
                nameParams.leftMargin = currentMarginStart;
                nameParams.rightMargin = currentMarginEnd;
                nameParams.topMargin = 0;
                nameParams.bottomMargin = 0;

                imageParams.leftMargin = 0;
                imageParams.rightMargin = 0;
                imageParams.topMargin = 0;
                imageParams.bottomMargin = 0;
            }

            // Only the first item gets the leading first-start margin and only the last entry the
            // trailing one, so the strip has space at both ends.
            if (position == 0 && this.rowOffsets != null) {
                if (this.rotation == 90 || this.rotation == 270) {
                    layoutParams.leftMargin = marginFirstStartLand;
                } else {
                    layoutParams.leftMargin = marginFirstStart;
                }
                layoutParams.rightMargin = 0;
            } else if (position == this.itemSizes.length - 1) {
                layoutParams.leftMargin = 0;
                if (this.rotation == 90 || this.rotation == 270) {
                    layoutParams.rightMargin = marginFirstStartLand;
                } else {
                    layoutParams.rightMargin = marginFirstStart;
                }
            } else {
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
            }
        } else if (this.rotation == 90) {
            imageParams.leftMargin = 0;
            imageParams.rightMargin = 0;
            imageParams.topMargin = 0;
            imageParams.bottomMargin = 0;

            nameParams.leftMargin = 0;
            nameParams.rightMargin = 0;
            nameParams.topMargin = 0;
            nameParams.bottomMargin = 0;

            if (position == 0 && this.rowOffsets != null) {
                layoutParams.leftMargin = marginFirstStartLand;
                layoutParams.rightMargin = 0;
            } else if (position == this.itemSizes.length - 1) {
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = marginFirstStartLand;
            } else {
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
            }
            // Landscape children get no margins, and the spacing is folded into the item width
            // instead.
            layoutParams.width = landItemWidth + currentMarginStart + currentMarginEnd;
        } else if (this.rotation == 270) {
            imageParams.leftMargin = 0;
            imageParams.rightMargin = 0;
            imageParams.topMargin = 0;
            imageParams.bottomMargin = 0;

            nameParams.leftMargin = 0;
            nameParams.rightMargin = 0;
            nameParams.topMargin = 0;
            nameParams.bottomMargin = 0;

            if (position == 0 && this.rowOffsets != null) {
                layoutParams.leftMargin = marginFirstStartLand;
                layoutParams.rightMargin = 0;
            } else if (position == this.itemSizes.length - 1) {
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = marginFirstStartLand;
            } else {
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
            }
            layoutParams.width = landItemWidth + currentMarginStart + currentMarginEnd;
        }

        holder.itemView.setLayoutParams(layoutParams);
        holder.nameText.setLayoutParams(nameParams);
        holder.imageView.setLayoutParams(imageParams);
    }

    /**
     * Runs only for the row at the selected position of the current mode. Right after a click it
     * toggles the selection: if this item is already the active filter of its type, it is
     * deactivated and removed through the listener, and otherwise it becomes active and the
     * listener is told. Without a click it only redraws the selected or unselected look.
     */
    private void applySelectionState(FilterViewHolder holder, HashMap<String, Object> filterInfo, int filterId, int filterType, int position) {

        HashMap<String, Object> selectedItem = null;
        boolean audioSelected = false;

        if (filterType == 1) {
            selectedItem = AADazzleApplication.getActiveVideoFilter();
            audioSelected = false;
        } else {
            selectedItem = AADazzleApplication.getActiveAudioFilter();
            audioSelected = true;
        }

        // Resetting the flag here limits the toggle to this one bind, so later rebinds of the same
        // row don't flip the selection back.
        if (clickedPosition != -1) {
            clickedPosition = -1;
            if (selectedItem != null) {
                int activeFilterId = (Integer) selectedItem.get("FILTER_ID");
                int activeFilterType = (Integer) selectedItem.get("FILTER_TYPE");
                boolean containsImagePressed = filterInfo.containsKey("IMAGE_PRESSED");

                if ((activeFilterType == filterType) && (activeFilterId == filterId)) {
                    // Items with IMAGE_PRESSED go back to their normal IMAGE when deselected.
                    if (containsImagePressed) {
                        holder.imageView.setImageDrawable(GlitchStarUtils.getDrawableCompat(this.context, (Integer) filterInfo.get("IMAGE"), this.context.getResources()));
                        applyUnselectedTint(holder.imageView);
                    } else {
                        applyUnselectedTint(holder.imageView);
                    }

                    holder.nameText.setTextColor(unselectedColor);

                    if (filterType == 1) {
                        AADazzleApplication.setActiveVideoFilter(null);
                        selectedVideoPosition = -1;
                    } else {
                        AADazzleApplication.setActiveAudioFilter(null);
                        selectedAudioPosition = -1;
                    }

                    listener.onRemoveFilter(filterType);
                } else {
                    //Set Selected.
                    if (containsImagePressed) {
                        // An item with a pressed image shows that image untinted, and
                        // pickSelectedColor still runs so the name text gets the fresh selected
                        // colour.
                        pickSelectedColor(audioSelected);
                        holder.imageView.setImageDrawable(GlitchStarUtils.getDrawableCompat(this.context, (Integer) filterInfo.get("IMAGE_PRESSED"), this.context.getResources()));
                        applyUnselectedTint(holder.imageView);
                    } else {
                        applySelectedTint(holder.imageView, audioSelected);
                    }

                    holder.nameText.setTextColor(selectedColor);

                    // Activating one type clears the other type's active filter and selected
                    // position, so this path leaves one kind of effect active at a time.
                    if (filterType == 1) {
                        AADazzleApplication.setActiveVideoFilter(filterInfo);
                        AADazzleApplication.setActiveAudioFilter(null);
                        selectedAudioPosition = -1;
                    } else {
                        AADazzleApplication.setActiveVideoFilter(null);
                        AADazzleApplication.setActiveAudioFilter(filterInfo);
                        selectedVideoPosition = -1;
                    }

                    listener.onSelectingFilter(filterInfo);
                }
            } else {
                //Set Selected.
                if (filterInfo.containsKey("IMAGE_PRESSED")) {
                    pickSelectedColor(audioSelected);
                    holder.imageView.setImageDrawable(GlitchStarUtils.getDrawableCompat(this.context, (Integer) filterInfo.get("IMAGE_PRESSED"), this.context.getResources()));
                    applyUnselectedTint(holder.imageView);
                } else {
                    applySelectedTint(holder.imageView, audioSelected);
                }

                holder.nameText.setTextColor(selectedColor);

                if (filterType == 1) {
                    AADazzleApplication.setActiveVideoFilter(filterInfo);
                    AADazzleApplication.setActiveAudioFilter(null);
                    selectedAudioPosition = -1;
                } else {
                    AADazzleApplication.setActiveVideoFilter(null);
                    AADazzleApplication.setActiveAudioFilter(filterInfo);
                    selectedVideoPosition = -1;
                }

                listener.onSelectingFilter(filterInfo);
            }
        } else if (selectedItem != null) {
            // Not a click: the row shows as selected only if its id matches the active filter of
            // its type.
            if (((Integer) selectedItem.get("FILTER_ID")).intValue() == filterId) {
                if (filterInfo.containsKey("IMAGE_PRESSED")) {
                    pickSelectedColor(audioSelected);
                    holder.imageView.setImageDrawable(GlitchStarUtils.getDrawableCompat(this.context, (Integer) filterInfo.get("IMAGE_PRESSED"), this.context.getResources()));
                    applyUnselectedTint(holder.imageView);
                } else {
                    applySelectedTint(holder.imageView, audioSelected);
                }
                holder.nameText.setTextColor(selectedColor);
            } else {
                applyUnselectedTint(holder.imageView);
                holder.nameText.setTextColor(unselectedColor);
            }
        }
    }

    /**
     * Draws a null padding slot as a blank, non-clickable cell whose image end margin is its row's
     * spacing, so empty slots keep the row as wide as a full one. The last slot also carries the
     * trailing first-start margin.
     */
    private void bindEmptySlot(FilterViewHolder holder, int position) {
        if (position == this.itemSizes.length - 1) {
            RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams());
            layoutParams.leftMargin = 0;

            if (this.rotation == 90 || this.rotation == 270) {
                layoutParams.rightMargin = marginFirstStartLand;
            } else {
                layoutParams.rightMargin = marginFirstStart;
            }

            holder.itemView.setLayoutParams(layoutParams);
        }

        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
        imageParams.leftMargin = 0;
        imageParams.rightMargin = this.rowOffsets[position / columnCount];
        imageParams.topMargin = 0;
        imageParams.bottomMargin = 0;

        holder.imageView.setLayoutParams(imageParams);

        holder.itemView.setClickable(false);
        holder.imageView.setImageDrawable(null);
        holder.nameText.setText("");
        holder.downloadStatusView.setVisibility(View.GONE);
        holder.proBadgeView.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        // Counts padding nulls, so the recycler view always lays out full rows.
        return currentList.size();
    }

    @Override
    public void onEndOfTextInstantAction() {
    }

    @Override
    public void onEndOfVideoInstantAction() {
        // The reset is posted to mainHandler so the notification and state changes run on the
        // adapter's thread, not the caller's. The old position is notified before it is cleared,
        // so that row redraws unselected.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                clickedPosition = -1;
                notifyItemChanged(selectedVideoPosition);
                selectedVideoPosition = -1;
                AADazzleApplication.setActiveVideoFilter(null);
                listener.onRemoveFilter(1);
            }
        });
    }

    @Override
    public void onEndOfAudioInstantAction() {
        // Same reset as the video callback, but for the audio selection, and it removes filter
        // type 0.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                clickedPosition = -1;
                notifyItemChanged(selectedAudioPosition);
                selectedAudioPosition = -1;
                AADazzleApplication.setActiveAudioFilter(null);
                listener.onRemoveFilter(0);
            }
        });
    }

    /**
     * Holds the child views of one item and handles its clicks. The item's tag carries the filter
     * map.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View itemView;
        public TextView nameText;
        ImageView imageView;
        ImageView proBadgeView;
        int cachedPosition = -1;
        int cachedType = -1;
        View holderView;
        ProgressBar indeterminateProgress;
        DeterminateCircularProgressBar determinateProgress;
        View downloadStatusView;

        FilterViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.holderView = itemView.findViewById(R.id.filter_item_holder);
            this.nameText = (TextView) itemView.findViewById(R.id.filter_name);
            this.imageView = (ImageView) itemView.findViewById(R.id.filter_image);
            this.indeterminateProgress = (ProgressBar) itemView.findViewById(R.id.effects_progress_indeterminate);
            this.determinateProgress = (DeterminateCircularProgressBar) itemView.findViewById(R.id.effects_progress_determinate);
            this.downloadStatusView = itemView.findViewById(R.id.effects_download_status);
            this.proBadgeView = (ImageView) itemView.findViewById(R.id.pro_image);

            this.nameText.setTypeface(FilterAdapter.this.typeface);

            // The determinate ring's colour and stroke widths are set once per holder, not on each
            // bind.
            this.determinateProgress.setProgressColor(GlitchStarUtils.getColorCompat(FilterAdapter.this.context, R.color.app_accent_pink));
            this.determinateProgress.setInnerStrokeWidth(FilterAdapter.this.context.getResources().getDimension(R.dimen.effects_download_progress_inner_width));
            this.determinateProgress.setOuterStrokeWidth(FilterAdapter.this.context.getResources().getDimension(R.dimen.effects_download_progress_outer_width));
        }

        /**
         * Adds or removes the ripple background and the click listener together, so a disabled row
         * shows no touch feedback and ignores taps.
         */
        private void setSelectableBackground(boolean yes) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (yes) {
                    this.holderView.setBackgroundResource(FilterAdapter.this.selectableBackground.resourceId);
                } else {
                    this.holderView.setBackgroundResource(0);
                }
            } else {
                if (yes) {
                    this.itemView.setBackgroundResource(FilterAdapter.this.selectableBackground.resourceId);
                } else {
                    this.itemView.setBackgroundResource(0);
                }
            }

            if (yes) {
                this.itemView.setOnClickListener(this);
            } else {
                this.itemView.setOnClickListener(null);
            }
        }

        @Override
        public void onClick(View v) {
            // The tag is the filter map set by bindViewHolder. selectionChanged is set before any
            // check, so even a click that returns early makes the next colour pick advance.
            HashMap<String, Object> infoData = (HashMap<String, Object>) v.getTag();
            FilterAdapter.this.selectionChanged = true;
            if (infoData != null) {
                int filterId = (Integer)infoData.get("FILTER_ID");
                int filterType = (Integer)infoData.get("FILTER_TYPE");

                boolean unlocked = false;

                // Type 0 checks audio ownership and type 1 video ownership. Any other type stays
                // not owned.
                if (filterType == 0) {
                    unlocked = FilterAdapter.this.isAudioOwned(filterId);
                } else if (filterType == 1) {
                    unlocked = FilterAdapter.this.isVideoOwned(filterId);
                }

                if (!unlocked && FilterAdapter.this.lockedMode) {
                    Log.w(FilterAdapter.logTag, "Not Owned:" + infoData.get("FILTER_NAME").toString());
                    return;
                }

                // An on-demand asset that is not downloaded yet is handled as a download toggle. A
                // running download is cancelled, otherwise a recorder is created and handed to the
                // listener. The row refreshes to show progress and the selection doesn't change.
                if (infoData.containsKey("RESOURCE_IS_ON_DEMAND")) {
                    if (((Boolean) infoData.get("RESOURCE_IS_ON_DEMAND"))) {
                        int currentFilterClassTag = filterId;

                        if (filterType == 0) {
                            AudioClip clip = FilterAdapter.this.resourceRegistry.codeToAudioClip(currentFilterClassTag);
                            if (!FilterAdapter.this.audioDownloader.isAudioClipDownloaded(clip)) {
                                boolean downloading = FilterAdapter.this.listener.isDownloading(currentFilterClassTag);

                                if (downloading) {
                                    FilterAdapter.this.listener.cancelDownload(currentFilterClassTag);
                                } else {
                                    Recorder recorder = FilterAdapter.this.audioDownloader.createRecorderForAudioClip(clip);
                                    FilterAdapter.this.listener.onStartDownload(recorder, currentFilterClassTag);
                                }

                                FilterAdapter.this.notifyItemChanged(getAdapterPosition());
                                return;
                            }
                        } else {
                            StickerType unit = FilterAdapter.this.resourceRegistry.codeToSticker(filterId);

                            if (!FilterAdapter.this.videoDownloader.isStickerDownloaded(unit)) {
                                boolean downloading = FilterAdapter.this.listener.isDownloading(currentFilterClassTag);

                                if (downloading) {
                                    FilterAdapter.this.listener.cancelDownload(currentFilterClassTag);
                                } else {
                                    Recorder recorder = FilterAdapter.this.videoDownloader.createRecorderForSticker(unit);
                                    FilterAdapter.this.listener.onStartDownload(recorder, currentFilterClassTag);
                                }

                                FilterAdapter.this.notifyItemChanged(getAdapterPosition());
                                return;
                            }
                        }
                    }
                }
                // The selection itself is not applied here. The clicked row's rebind sees
                // clickedPosition and does the toggle in applySelectionState.
                FilterAdapter.this.clickedPosition = getLayoutPosition();

                if (((Integer) infoData.get("FILTER_TYPE")) == 1) {
                    FilterAdapter.this.selectionChanged = true;
                    // The old position is kept so both rows rebind. The old row no longer matches
                    // the selected position and draws as unselected.
                    int recentlySelectedVideoPosition = FilterAdapter.this.selectedVideoPosition;
                    FilterAdapter.this.selectedVideoPosition = FilterAdapter.this.clickedPosition;
                    FilterAdapter.this.notifyItemChanged(recentlySelectedVideoPosition);
                    FilterAdapter.this.notifyItemChanged(FilterAdapter.this.selectedVideoPosition);
                } else {
                    FilterAdapter.this.selectionChanged = true;
                    int recentlySelectedAudioPosition = FilterAdapter.this.selectedAudioPosition;
                    FilterAdapter.this.selectedAudioPosition = FilterAdapter.this.clickedPosition;
                    FilterAdapter.this.notifyItemChanged(recentlySelectedAudioPosition);
                    FilterAdapter.this.notifyItemChanged(FilterAdapter.this.selectedAudioPosition);
                }
            }
        }
    }


    public void onProductStateChanged(StoreProduct product, boolean owned) {
    }

    /**
     * Any exception from the store check is logged and the item counts as not owned.
     */
    private boolean isAudioOwned(int audioType) {

        try {
            return GateKeepClass.getInstance(this.context).isAudioIAOwned(audioType);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Store","Handle this!");
            return false;
        }
    }

    private boolean isVideoOwned(int videoId) {
        try {
            return GateKeepClass.getInstance(this.context).isVideoIAOwned(videoId);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Store","Handle this!");
            return false;
        }
    }

    public FilterAdapter.FilterViewHolder inflateViewHolder(ViewGroup container, int viewType){
        View v;
            // View type 1 uses the landscape layout; any other value uses the portrait one.
            if (viewType == 1) {
                v = LayoutInflater.from(container.getContext()).inflate(R.layout.single_ia_layout_landscape, container, false);
            } else {
                v = LayoutInflater.from(container.getContext()).inflate(R.layout.single_ia_layout, container, false);
            }
            return new FilterAdapter.FilterViewHolder(v);
    }

    /**
     * Binds one entry: ownership and badge, the on-demand marker, margins and rotation, the name
     * and image, clickability, the selection look, download progress, and finally dimming for
     * locked items. Null entries go to bindEmptySlot. Any exception is logged and leaves the row
     * partly bound.
     */
    public void bindViewHolder(final FilterViewHolder holder, int position){
        try {
            HashMap<String, Object> filterInfo = currentList.get(position);

            if (filterInfo != null) {
                holder.itemView.setTag(filterInfo);

                boolean itemLocked = false;

                boolean isFilterInfoCommunical = false;

                // A missing is_purchasable key unboxes null and throws, which is caught, so the
                // flag stays false.
                try {
                    isFilterInfoCommunical = (Boolean) filterInfo.get("is_purchasable");
                } catch (Exception e) {

                }

                int filterId = (Integer) filterInfo.get("FILTER_ID");
                int filterType = (Integer) filterInfo.get("FILTER_TYPE");

                switch (filterType) {
                    case 0:
                        boolean audioIA = isAudioOwned(filterId);
                        itemLocked = !audioIA;
                        break;
                    case 1:
                        boolean videoIA = isVideoOwned(filterId);
                        itemLocked = !videoIA;
                        break;
                }

                // Keeps the ownership result, because itemLocked is reused below to mean the
                // on-demand asset still needs downloading.
                boolean notOwned = itemLocked;

                if (itemLocked) {
                    holder.downloadStatusView.setBackgroundResource(0);
                    holder.proBadgeView.setBackgroundResource(R.drawable.pro_badge);
                    holder.proBadgeView.setVisibility(View.VISIBLE);
                } else {
                    applyProBadge(holder, filterId);

                    // Only owned items are checked for download state. A missing asset shows the
                    // on-demand marker.
                    if (filterInfo.containsKey("RESOURCE_IS_ON_DEMAND") && (Boolean) filterInfo.get("RESOURCE_IS_ON_DEMAND")) {
                        if (filterType == 0) {
                            AudioClip audioUnit = resourceRegistry.codeToAudioClip((Integer) filterInfo.get("FILTER_ID"));
                            itemLocked = !audioDownloader.isAudioClipDownloaded(audioUnit);
                        } else {
                            StickerType videoUnit = resourceRegistry.codeToSticker(filterId);
                            itemLocked = !videoDownloader.isStickerDownloaded(videoUnit);
                        }

                        if (itemLocked) {
                            holder.downloadStatusView.setBackgroundResource(R.drawable.ondemand);
                        }
                    }
                }

                // A purchasable item always ends with the locked pro badge, even if applyProBadge
                // showed the unlocked one.
                if (isFilterInfoCommunical) {
                    holder.proBadgeView.setBackgroundResource(R.drawable.pro_badge);
                    holder.proBadgeView.setVisibility(View.VISIBLE);
                }

                applyItemMargins(holder, position, filterInfo);

                holder.itemView.setRotation(this.rotation);
                holder.nameText.setText(((Integer) filterInfo.get("FILTER_NAME_STRING")).intValue());
                holder.imageView.setImageDrawable(GlitchStarUtils.getDrawableCompat(this.context, (Integer) filterInfo.get("IMAGE"), this.context.getResources()));

                if (!itemLocked) {
                    holder.downloadStatusView.setVisibility(View.GONE);
                } else if( holder.downloadStatusView.getVisibility() == View.GONE){
                    holder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            // x is the right edge of the image within the item, and both
                            // coordinates are moved back by dimension offsets. Negative values
                            // mean layout hasn't happened, so the marker stays hidden.
                            float x = holder.imageView.getX() + holder.holderView.getX() + holder.imageView.getWidth();
                            float y = holder.holderView.getY();
                            if (context != null) {
                                x = x - context.getResources().getDimension(R.dimen.ia_download_margin_top);
                                y = y - context.getResources().getDimension(R.dimen.ia_download_margin_start);
                            }

                            if (x < 0 || y < 0) {
                                return;
                            }

                            holder.downloadStatusView.setX(x);
                            holder.downloadStatusView.setY(y);
                            holder.downloadStatusView.setVisibility(View.VISIBLE);
                        }
                    });
                }

                // This condition and the one at the end of the method are exact opposites, so each
                // bind either restores full opacity with clicks enabled or dims the row and
                // disables them.
                if (!notOwned || !lockedMode) {
                    resetViewAlpha(holder.imageView, holder.nameText, holder.downloadStatusView);
                    holder.setSelectableBackground(true);
                }

                // Only the selected position of the current mode goes through applySelectionState,
                // which is also where a pending click is consumed. Every other row is drawn
                // unselected.
                if ((mode == 0 && selectedVideoPosition == position) || (mode == 1 && selectedAudioPosition == position)) {
                    applySelectionState(holder, filterInfo, filterId, filterType, position);
                } else {
                    applyUnselectedTint(holder.imageView);
                    holder.nameText.setTextColor(unselectedColor);
                }

                holder.imageView.invalidate();

                boolean isDownloading = listener.isDownloading(filterId);

                if (isDownloading) {
                    // While downloading, the overlay tint replaces any selection tint. A progress
                    // of zero or less shows the spinner and anything higher shows the determinate
                    // ring.
                    applyOverlayTint(holder.imageView);

                    int progress = this.downloadProgressTracker.get(filterId);
                    if (progress <= 0) {
                        holder.indeterminateProgress.setVisibility(View.VISIBLE);
                        holder.determinateProgress.setVisibility(View.GONE);
                    } else {
                        holder.indeterminateProgress.setVisibility(View.GONE);
                        holder.determinateProgress.setProgress(progress);
                        holder.determinateProgress.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.indeterminateProgress.setVisibility(View.GONE);
                    holder.determinateProgress.setVisibility(View.GONE);
                }

                if (notOwned && lockedMode) {
                    dimViews(holder.imageView, holder.nameText, holder.downloadStatusView);
                    holder.setSelectableBackground(false);
                }
            } else {
                bindEmptySlot(holder, position);
            }
        }catch(Exception e){
            Log.w(logTag, "Todo, Handle This!");
            e.printStackTrace();
        }
    }

    public void release() {
        // The posted marker task checks context for null before using it.
        this.context = null;
    }

    public int getMode() {
        // The -1 value set by applyFlavour is reported as video mode 0.
        if (mode == -1){
            return 0;
        }
        return mode;
    }

    /**
     * Stores the progress first so the rebind of that row reads it. The position comes from the
     * current list and is -1 when the filter isn't there.
     */
    public void updateDownloadProgress(int progress, int filterId) {
        this.downloadProgressTracker.put(filterId, progress);

        int position = findPositionById(filterId);
        notifyItemChanged(position);
    }

    /**
     * Null slots are counted, so the result is an adapter position. For example, in [A, B, null,
     * null] B's id gives 1, and an id that is absent runs the count to 4, which equals the size
     * and becomes -1.
     */
    private int findPositionById(int filterId){
        int position = 0;
        ListIterator<HashMap<String, Object>> iterator = getCurrentList().listIterator();
        while (iterator.hasNext()){
            HashMap<String, Object> item = iterator.next();
            if (item == null) {
                position++;
                continue;
            }

            int itemFilterId = (Integer) item.get("FILTER_ID");

            if (itemFilterId == filterId) {
                break;
            }

            position++;
        }

        if (position >= getCurrentList().size()){
            Log.w(logTag, "Position Out of Bounds:" + position + "");
            position = -1;
        }

        return position;
    }
}
