/*
 * Hosts a WheelView for picking video or audio filters from the current flavor, and keeps each
 * pick in step with the app-wide active filters and a FilterListener. setFilterSettings rebuilds
 * the video and audio lists from a flavor map, pads them with null slots for the wheel, and
 * preselects the flavor's default filter. onFinishInflate finds the wheel, installs the listener
 * for selection and mode changes, and applies the flavor whose id is 0. Tapping a filter on the
 * wheel toggles it in the current mode, and a mode switch swaps in the other list's adapter, count
 * and remembered selection. Playback end callbacks clear the matching active filter through a
 * Handler, and every touch goes straight to the wheel.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.PlaybackController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.wheel_view.WheelItemChangedListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.wheel_view.WheelView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class WheelFilterView extends FrameLayout implements PlaybackController.PlaybackListener {
    private static final String TAG = "WheelFilterView";
    /**
     * Holds 0 for video and 1 for audio. Only onModeChanged sets it, and onItemSelected reads it
     * to pick which list a position refers to.
     */
    private int currentMode;
    private FilterListener filterCallback;

    /**
     * True when a list has fewer real items than the wheel's mid offset. In that case no leading
     * null slot is added.
     */
    private boolean immovableVideoWheel, immovableAudioWheel;

    /**
     * The full filter catalog, loaded in onFinishInflate. setFilterSettings reads it, so it must
     * be loaded first.
     */
    private ArrayList<HashMap<String, Object>> allFilters;
    /**
     * Counts real filters before any padding. This is the value passed to the wheel as its total.
     */
    private int videoItemCount = 0;
    private int audioItemCount = 0;
    private ArrayList<HashMap<String, Object>> videoFilters = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> audioFilters = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> textFilters = new ArrayList<>();

    /**
     * A value of -1 means nothing is selected. Other values are positions in the padded lists, so
     * they include the leading null when one is added.
     */
    private int selectedVideoIndex= -1, selectedAudioIndex= -1, selectedTextIndex = -1;

    private FilterAdapter videoAdapter, audioAdapter, textAdapter;

    /**
     * Created without an explicit looper, so it posts to the thread that constructed this view.
     */
    private final Handler handler = new Handler();

    private WheelView wheelView;

    public WheelFilterView(Context context) {
        this(context, null);
    }

    public WheelFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoAdapter = new FilterAdapter(context);
        audioAdapter = new FilterAdapter(context);
        textAdapter = new FilterAdapter(context);
        videoAdapter.setItems(videoFilters);
        audioAdapter.setItems(audioFilters);
        textAdapter.setItems(textFilters);
    }

    public void setFilterSelectionCallback(FilterListener callback) {
        filterCallback = callback;
    }

    /**
     * Needs wheelView and allFilters, so it cannot run before onFinishInflate has set them.
     */
    public void setFilterSettings(HashMap<String, Object> flavor) {
        videoFilters.clear();
        audioFilters.clear();
        textFilters.clear();
        selectedVideoIndex = -1;
        selectedAudioIndex = -1;
        // Clears the global active filters and tells the listener to remove both, so no filter
        // from the previous flavor stays applied.
        AADazzleApplication.setActiveVideoFilter(null);
        AADazzleApplication.setActiveAudioFilter(null);
        if(this.filterCallback != null) {
            // 0 = audio filter, 1 = video filter
            this.filterCallback.onRemoveFilter(0);
            this.filterCallback.onRemoveFilter(1);
        }

        // These casts unbox, so a missing key or non-integer value throws instead of yielding a
        // default.
        int selectedFilterId = (int)flavor.get("default_filter_id");
        HashMap<String,Object> selectedFilter = EffectCatalog.getFilterById(selectedFilterId);
        int selectedFilterIdFromList = (int)selectedFilter.get("FILTER_ID");
        int selectedFilterType = (int)selectedFilter.get("FILTER_TYPE");

        int[] liveFlav_videoFx = (int[])flavor.get("LIVE_FLAVOUR_VIDEO_FX");
        int[] liveFlav_audioFx = (int[])flavor.get("LIVE_FLAVOUR_AUDIO_FX");

        // Each flavor id, in flavor order, takes the first catalog entry with the same FILTER_ID.
        // Ids not in the catalog are skipped, so count always equals the entry's position in
        // videoFilters. Example: ids [5, 9, 7] with default 9 give selectedVideoIndex 1.
        if((liveFlav_videoFx != null) && (liveFlav_videoFx.length > 0)) {
            int count = 0;
            for (int effectId : liveFlav_videoFx) {
                for(HashMap<String,Object> f : allFilters) {
                    if((int)f.get("FILTER_ID") == effectId) {

                        if((int)f.get("FILTER_ID") == selectedFilterIdFromList)
                            selectedVideoIndex = count;

                        videoFilters.add(f);
                        count++;
                        break;
                    }
                }
            }
        }

        if((liveFlav_audioFx != null) && (liveFlav_audioFx.length > 0)) {
            int count = 0;
            for (int effectId : liveFlav_audioFx) {
                for(HashMap<String,Object> f : allFilters) {
                    if((int)f.get("FILTER_ID") == effectId) {

                        if((int)f.get("FILTER_ID") == selectedFilterIdFromList)
                            selectedAudioIndex = count;

                        audioFilters.add(f);
                        count++;
                        break;
                    }
                }
            }
        }

        // The mid offset must be at least 2, or the modulo below divides by zero and throws
        // ArithmeticException.
        int mid = wheelView.getWheelMidOffset();

        videoItemCount = videoFilters.size();
        // A short list stays immovable with no leading null. A longer one gets a leading null
        // slot, which shifts any selected index up by one.
        if(videoFilters.size() < mid) {
            immovableVideoWheel = true;
        } else {
            videoFilters.add(0, null);
            if(selectedVideoIndex > -1) selectedVideoIndex += 1;
            immovableVideoWheel = false;
        }
        // Pads the list so its length minus one reaches the next multiple of mid - 1, and always
        // adds at least one trailing null. Example: mid 3 and size 5 give pad 0 and padCount 1,
        // ending at 6. Size 6 gives pad 1 and padCount 2, ending at 8.
        int pad = ((videoFilters.size() -1) % (mid - 1));
        int padCount = pad > 0?((mid - 1) - pad)+1:pad +1;
        for(int i=0; i < padCount; i++) {
            videoFilters.add(null);
        }

        audioItemCount = audioFilters.size();
        if(audioFilters.size() < mid) {
            immovableAudioWheel = true;
        } else {
            audioFilters.add(0, null);
            if(selectedAudioIndex > -1) selectedAudioIndex += 1;
            immovableAudioWheel = false;
        }
        // Same padding rule as for video. Example: mid 4 with two audio items stays immovable, pad
        // is 1, padCount is 3, and the list ends with 5 slots.
        pad = (audioFilters.size() -1) % (mid - 1);
        padCount = pad > 0?((mid - 1) - pad)+1:pad +1;
        for(int i=0; i < padCount; i++) {
            audioFilters.add(null);
        }

        videoAdapter.setItems(videoFilters);
        audioAdapter.setItems(audioFilters);
        textAdapter.setItems(textFilters);

        // Filter type 1 = video, 0 = audio; wheel mode 0 = video, 1 = audio
        if(selectedFilterType == 1) {
            AADazzleApplication.setActiveVideoFilter(selectedFilter);
            wheelView.setCurrentMode(0);
            wheelView.setSelectedItem(selectedVideoIndex);
        } else if (selectedFilterType == 0) {
            int filterId = (int)selectedFilter.get("FILTER_ID");
            AADazzleApplication.setActiveAudioFilter(selectedFilter);
            // An audio-type filter with id 100 is stored as the active audio filter, yet it puts
            // the wheel in video mode and selects the video index.
            if(filterId == 100) {
                wheelView.setCurrentMode(0);
                wheelView.setSelectedItem(selectedVideoIndex);
            } else {
                wheelView.setCurrentMode(1);
                wheelView.setSelectedItem(selectedAudioIndex);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated children must include a WheelView with id wheel_view.
        wheelView = (WheelView) findViewById(R.id.wheel_view);
        allFilters = EffectCatalog.getFilterList();

        wheelView.setOnWheelItemChangedListener(new WheelView.OnItemChangedListener() {
            @Override
            public void onItemSelected(int position) {
                switch(currentMode) {
                    case 0:
                        HashMap<String,Object> appliedVideoFilter = AADazzleApplication.getActiveVideoFilter();
                        // Filters are compared by FILTER_ID. This path calls filterCallback
                        // directly, so a callback must be set before the user can tap the wheel.
                        if( (appliedVideoFilter != null) &&
                            (((int)appliedVideoFilter.get("FILTER_ID")) ==
                                    ((int)videoFilters.get(position).get("FILTER_ID")))) {
                            //If the applied filter is clicked again, then remove it
                            filterCallback.onRemoveFilter(1);
                            AADazzleApplication.setActiveVideoFilter(null);
                            wheelView.clearSelection();
                            selectedVideoIndex = -1;
                        } else {
                            filterCallback.onSelectingFilter(videoFilters.get(position));
                            AADazzleApplication.setActiveVideoFilter(videoFilters.get(position));
                            selectedVideoIndex = position;
                        }
                        break;
                    case 1:
                        HashMap<String,Object> appliedAudioFilter = AADazzleApplication.getActiveAudioFilter();
                        if( (appliedAudioFilter != null) &&
                                (((int)appliedAudioFilter.get("FILTER_ID")) ==
                                        ((int)audioFilters.get(position).get("FILTER_ID")))) {
                            //If the applied filter is clicked again, then remove it
                            filterCallback.onRemoveFilter(0);
                            AADazzleApplication.setActiveAudioFilter(null);
                            wheelView.clearSelection();
                            selectedAudioIndex = -1;
                        } else {
                            filterCallback.onSelectingFilter(audioFilters.get(position));
                            AADazzleApplication.setActiveAudioFilter(audioFilters.get(position));
                            selectedAudioIndex = position;
                        }
                        break;
                }
            }

            @Override
            public void onModeChanged(int mode) {
                // Each mode brings back its list's immovability, adapter, unpadded count and
                // remembered selection, so switching modes does not lose the other list's pick.
                if(mode == 0) {
                    wheelView.setImmovableWheel(immovableVideoWheel);
                    wheelView.setAdapter(videoAdapter);
                    wheelView.setTotalItems(videoItemCount);
                    wheelView.setSelectedItem(selectedVideoIndex);
                } else if(mode == 1) {
                    wheelView.setImmovableWheel(immovableAudioWheel);
                    wheelView.setAdapter(audioAdapter);
                    wheelView.setTotalItems(audioItemCount);
                    wheelView.setSelectedItem(selectedAudioIndex);
                }
                // Updated only after the wheel is reconfigured. Later taps are then read against
                // the list that was just installed.
                currentMode = mode;
                if(filterCallback != null)
                    filterCallback.updateOnModeChanged(mode);
            }
        });

        //Start with the flavour whose id is 0
        final int FirstSelection = 0;
        HashMap<String,Object> firstFlavor = null;
        ArrayList<HashMap<String,Object>> flavors = EffectCatalog.getThemes();
        for(HashMap<String,Object> f : flavors) {
            // The last flavor with id 0 wins. If none matches, firstFlavor stays null and
            // setFilterSettings throws when it reads the map.
            if((int)f.get("FLAVOUR_ID") == FirstSelection)
                firstFlavor = f;
        }

        // This runs during inflation, before any caller can set a callback, so the listener
        // notifications inside setFilterSettings are skipped here.
        setFilterSettings(firstFlavor);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch goes to the wheel and never to the children through normal dispatch. The
        // wheel's return value decides whether the gesture continues.
        return wheelView.onTouchEvent(event);
    }

    public WheelView getWheelView() {
        return wheelView;
    }

    @Override
    public void onEndOfVideoInstantAction() {
        // The reset is posted to the handler's thread instead of running on the caller's thread,
        // because it changes view and selection state.
        handler.post(new Runnable() {
            @Override
            public void run() {
                selectedVideoIndex = -1;
                AADazzleApplication.setActiveVideoFilter(null);
                if(filterCallback != null)
                    filterCallback.onRemoveFilter(1);
                wheelView.clearSelection();
            }
        });
    }

    @Override
    public void onEndOfAudioInstantAction() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                selectedAudioIndex = -1;
                AADazzleApplication.setActiveAudioFilter(null);
                if(filterCallback != null)
                    filterCallback.onRemoveFilter(0);
                wheelView.clearSelection();
            }
        });
    }

    /**
     * Nothing happens here, and textFilters is never filled, so the text adapter always holds an
     * empty list.
     */
    @Override
    public void onEndOfTextInstantAction() {
    }

    /**
     * Turns padded list entries into wheel icons and names. A null padding slot gives a
     * transparent icon and an empty name, so the padding shows as blank positions.
     */
    static class FilterAdapter extends WheelItemChangedListener<HashMap<String, Object>> {
        private Context context;
        /**
         * Being static, this one transparent drawable is shared by every adapter and every blank
         * slot.
         */
        private static final Drawable placeholderIcon = new ColorDrawable(Color.TRANSPARENT);

        public FilterAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Drawable getIcon(int position) {
            Drawable filterIcon = placeholderIcon;
            HashMap<String,Object> f = items.get(position);
            if (f != null) {
                // IMAGE holds a drawable resource id, which is resolved through the context's
                // resources on each call.
                int iconId = (int)f.get("IMAGE");
                filterIcon = GlitchStarUtils.getDrawableCompat(
                        context,
                        iconId,
                        context.getResources());
            }
            return filterIcon;
        }

        @Override
        public String getName(int position) {
            String filterName = "";
            HashMap<String,Object> f = items.get(position);
            if (f != null) {
                filterName = (String)f.get("FILTER_NAME");
            }
            return filterName;
        }
    }
}
