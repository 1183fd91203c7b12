/*
 * Inflates the effects wheel and gives it a theme map built from EffectCatalog. It then taps
 * points on the wheel's rim and hub and logs the FilterListener callbacks in calls. The video and
 * audio id lists are picked from the catalog by FILTER_TYPE, so the expected ids follow whatever
 * the catalog holds. The wheel has no parent, so it is measured and laid out by hand after the
 * theme is set. tapSlot turns a slot number into a point on the arc.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.Recorder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The tablet camera's effects wheel, inflated and fed as the camera does: a theme's live effects
 * on the wheel; a tap applies an effect, a second tap removes it, the hub switches to the audio
 * effects.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelFilterViewTest {
    /**
     * Ordered callback log; the download callbacks record nothing.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void tapsApplyAndRemoveEffectsAndTheHubSwitchesToAudio() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelFilterView wheel = (WheelFilterView) activity.getLayoutInflater().inflate(R.layout.wheel_filter_view, null, false);
        wheel.setFilterSelectionCallback(new FilterListener() {
            public void onSelectingFilter(HashMap<String, Object> filter) { calls.add("apply " + filter.get("FILTER_ID")); }
            public void onRemoveFilter(int type) { calls.add("remove " + type); }
            public void updateOnModeChanged(int mode) { calls.add("mode " + mode); }
            public void changeMode(int mode) { }
            public void onStartDownload(Recorder recorder, int position) { }
            public void cancelDownload(int position) { }
            public boolean isDownloading(int position) { return false; }
            public boolean isActiveDownload(int position) { return false; }
        });
        List<Integer> video = new ArrayList<>(), audio = new ArrayList<>();
        // Splits the catalog by FILTER_TYPE: type 1 goes to video, any other type to audio.
        for (HashMap<String, Object> filter : EffectCatalog.getFilterList()) {
            ((int) filter.get("FILTER_TYPE") == 1 ? video : audio).add((int) filter.get("FILTER_ID"));
        }
        HashMap<String, Object> flavour = new HashMap<>();
        flavour.put("default_filter_id", 100);
        // The first five video ids become the live video effects, and the first two audio ids the
        // audio effects.
        flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{video.get(0), video.get(1), video.get(2), video.get(3), video.get(4)});
        flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{audio.get(0), audio.get(1)});
        // Clears anything logged before this point, so the log starts with the remove 0, remove 1
        // and mode 0 that setFilterSettings produces.
        calls.clear();
        wheel.setFilterSettings(flavour);
        // measure(0, 0) passes UNSPECIFIED specs, so the wheel takes its own preferred size;
        // layout then places it at the origin.
        wheel.measure(0, 0);
        wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());

        // Expected to log apply for the first video id.
        tapSlot(wheel, 1); // five video effects: a padding slot first, then the effects
        // A second tap on the same slot logs remove 1, the FILTER_TYPE of the video effects.
        tapSlot(wheel, 1);
        // Point (160, 150) lies 10 px above the arc's centre (160, 160), inside the hub; the tap
        // logs mode 1.
        tap(wheel, 160, 150); // the hub
        // With no padding, slot 0 holds audio.get(0), so slot 1 applies audio.get(1).
        tapSlot(wheel, 1); // audio effects: two, so the wheel stands still and starts with them
        assertEquals(List.of("remove 0", "remove 1", "mode 0",
                "apply " + video.get(0), "remove 1", "mode 1", "apply " + audio.get(1)), calls);
    }

    private static void tapSlot(WheelFilterView wheel, int slot) {
        // Slots are 36 degrees apart, with slot 0 at 180 degrees; slot 1 is at 216 degrees.
        double angle = Math.toRadians(180 + slot * 36);
        // For slot 1, cos 216° is about -0.809 and sin about -0.588, so the point is about (69.4,
        // 93.7) after the 0.5 px upward shift.
        tap(wheel, 160 + (float) (112 * Math.cos(angle)), 160 + (float) (112 * Math.sin(angle)) - 0.5f);
    }

    private static void tap(WheelFilterView wheel, float x, float y) {
        // Dispatched through the view so its full touch handling runs; the up event comes 10 ms
        // after the down.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Runs any main-looper work queued by the tap before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
