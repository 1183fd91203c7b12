/*
 * Builds a FloatingSearchView in a plain activity, attaches it through the window manager with its
 * own layout params, and records each listener callback as a string. The script expands the bar,
 * types, taps clear and then back, and types once more. It then checks the bar's final state and
 * the exact order of the callbacks.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The music search bar, added over the music screen and driven as AASlideshowMusicSelectionActivity
 * drives it (its onCancelSearch collapses the bar).
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingSearchViewTest {

    @Test
    public void typingSearchesClearAndBackReachTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        final FloatingSearchView search = new FloatingSearchView(activity);
        search.setOnSearchListener(new MediaControlListener() {
            public void onSearch(String keyword) { calls.add("search " + keyword); }
            // Collapsing inside onCancelSearch matches the music screen, and after it the typed
            // "jazz" must produce no callback.
            public void onCancelSearch() { calls.add("cancel"); search.collapseSearch(); }
            public void onClearSearch() { calls.add("clear"); }
            public void searchViewOpened() { calls.add("opened"); }
            public void searchViewClosed() { calls.add("closed"); }
            public void onHidingKeyboard() { }
        });
        search.setHintText("Search music");
        activity.getWindowManager().addView(search, FloatingSearchView.createLayoutParams(activity));
        // Idling the main looper runs the work that addView posts, and the bar starts hidden until
        // expandSearch is called.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, search.getVisibility());

        search.expandSearch();
        search.getSearchView().setText("rock");
        // Child 2 is the clear button: clearing empties the text, which reports a search for the
        // empty string before onClearSearch.
        search.getChildAt(2).performClick(); // clear
        search.getSearchView().setText("pop");
        // Child 0 is the back button, which calls onCancelSearch; searchViewClosed follows because
        // the listener collapses the bar.
        search.getChildAt(0).performClick(); // back
        search.getSearchView().setText("jazz");
        assertEquals(View.GONE, search.getVisibility());
        assertEquals("Search music", search.getSearchView().getHint().toString());
        // Each setText made while the bar is open reports one search with the new text, and the
        // empty "search " entry comes from the clear.
        assertEquals(List.of("opened", "search rock", "search ", "clear", "search pop", "cancel", "closed"), calls);
    }
}
