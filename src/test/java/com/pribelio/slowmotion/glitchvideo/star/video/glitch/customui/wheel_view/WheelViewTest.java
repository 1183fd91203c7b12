package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.wheel_view;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tablet effects wheel, fed and driven as WheelFilterView does: padded lists per mode, the
 * adapter set when the mode is entered, touches passed straight to the wheel. 320 x 160 px: the
 * slots sit 112 px from the bottom centre, 36 degrees apart.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
    private final List<String> calls = new ArrayList<>();
    private WheelView wheel;

    static class Names extends WheelItemChangedListener<String> {
        Names(String... names) { setItems(new ArrayList<>(Arrays.asList(names))); }
        @Override public Drawable getIcon(int position) { return new ColorDrawable(0xff00ff00); }
        @Override public String getName(int position) { return items.get(position); }
    }

    @Test
    public void tapsSelectModesSwitchAndDragsTurnByPages() {
        final Names video = new Names(null, "v1", "v2", "v3", "v4", "v5", "v6", "v7", "v8", null);
        final Names audio = new Names("a1", "a2", null);
        wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.setOnWheelItemChangedListener(new WheelView.OnItemChangedListener() {
            public void onItemSelected(int position) { calls.add("selected " + position); }
            public void onModeChanged(int mode) {
                calls.add("mode " + mode);
                wheel.setImmovableWheel(mode == 1);
                wheel.setAdapter(mode == 0 ? video : audio);
            }
        });
        wheel.measure(0, 0);
        wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
        assertEquals(5, wheel.getWheelMidOffset());
        wheel.setCurrentMode(0);

        tapSlot(1);
        tapSlot(0); // a padding slot: nothing
        swipe(300, 100); // 200 px turns 3.1 slots, settling on the next page of 4
        tapSlot(1);
        swipe(300, 0); // already on the last page
        tapSlot(4);
        tap(160, 150); // the hub: audio
        swipe(300, 100); // the short audio list does not turn
        tapSlot(1);
        assertEquals(Arrays.asList("mode 0", "selected 1", "selected 5", "selected 8", "mode 1", "selected 1"), calls);
    }

    private void tapSlot(int slot) {
        double angle = Math.toRadians(180 + slot * 36);
        tap(160 + (float) (112 * Math.cos(angle)), 160 + (float) (112 * Math.sin(angle)) - 0.5f);
    }

    private void tap(float x, float y) {
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void swipe(float from, float to) {
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, 100, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 100, 0));
    }
}
