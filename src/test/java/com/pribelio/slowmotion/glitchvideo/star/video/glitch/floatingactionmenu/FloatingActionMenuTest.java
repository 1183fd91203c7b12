/*
 * Inflates the editor's layout into a bare Activity, attaches a FloatingMenuListener to the
 * FloatingActionMenu and drives it by clicks. It checks that tapping the menu button shows the
 * hidden buttons and reports open, that a button's own click listener still runs, and that closing
 * hides the buttons and reports close.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.floatingactionmenu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.FloatingMenuListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The editor's FAB menu in the editor's layout, wired as AAEditActivity wires it.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingActionMenuTest {

    @Test
    public void menuButtonOpensTheButtonsAndCloseHidesThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_player_main);
        FloatingActionMenu menu = activity.findViewById(R.id.main_fab);
        final List<String> calls = new ArrayList<>();
        menu.setFloatingActionMenuInterface(new FloatingMenuListener() {
            public void onFloatingMenuStart() { calls.add("open"); }
            public void onFloatingMenuClose() { calls.add("close"); }
        });
        View music = activity.findViewById(R.id.music_fab);
        music.setOnClickListener(v -> calls.add("music"));
        // The menu buttons start hidden before the menu is opened.
        assertEquals(View.GONE, music.getVisibility());

        menu.getMenuButton().performClick();
        assertEquals(View.VISIBLE, music.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_fab).getVisibility());
        music.performClick();
        menu.close(true);
        // The second close finds the menu already closed and adds no second close to the list.
        menu.close(true);
        assertEquals(View.GONE, music.getVisibility());
        // The order is open from the tap, music from the button's own listener, then one close
        // from the first close call.
        assertEquals(List.of("open", "music", "close"), calls);
    }
}
