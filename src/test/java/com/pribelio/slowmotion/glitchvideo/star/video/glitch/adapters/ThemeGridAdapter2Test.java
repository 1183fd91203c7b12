/*
 * The camera's theme grid gets the same list the live preview builds: the themes, then the visual
 * themes. Taps on the first theme and then twice on the first visual theme must produce exactly
 * one pick each, in order, through the listener. The download callbacks also record calls, so any
 * download started by these taps would show up in the list and fail the assertion. After that,
 * each theme row's badge must match ownership. A second test checks that after a pick only the
 * picked cell shows its tick. A shared helper puts the list in a three-column grid and lets it lay
 * out.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.listeners.FilterListener;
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
 * The camera's live theme grid, filled and wired as the live preview fills it (themes, then visual
 * themes): a tap picks a theme or a visual theme, a second tap on the picked one does not pick it
 * again, and a theme the user does not own carries the pro badge.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeGridAdapter2Test {

    @Test
    public void tapsPickThemesOrStartTheirDownload() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        // Visual themes are appended after the themes, so every index below the first visual entry
        // is a theme.
        ArrayList<HashMap<String, Object>> themes = EffectCatalog.getThemes();
        themes.addAll(EffectCatalog.getVisualThemes());
        GridView grid = showInGrid(activity, themes, new FilterListener() {
            public void onFilterSelected(HashMap<String, Object> filter) { calls.add("visual " + filter.get("FILTER_VIDEO_EFFECT")); }
            public void onSelectingFlavour(HashMap<String, Object> flavour) { calls.add("theme " + flavour.get("FLAVOUR_ID")); }
            public void onStartDownload(Recorder recorder, int id) { assertNotNull(recorder); calls.add("download " + id); }
            public void cancelDownload(int id) { calls.add("cancel " + id); }
            public boolean isDownloading(int id) { return false; }
            public boolean isActiveDownload(int id) { return false; }
        });

        // The first entry without a FLAVOUR_ID is the first visual theme. Its index also counts
        // the themes before it.
        int visual = 0;
        while (themes.get(visual).containsKey("FLAVOUR_ID")) visual++;
        grid.getChildAt(0).performClick();
        grid.getChildAt(visual).performClick();
        grid.getChildAt(visual).performClick(); // the picked one again: no new pick
        // Exactly two calls are expected, so the third tap must not pick again and no download
        // callback may fire.
        assertEquals(List.of("theme " + themes.get(0).get("FLAVOUR_ID"), "visual " + themes.get(visual).get("FILTER_VIDEO_EFFECT")), calls);
        for (int i = 0; i < visual; i++) {
            // A theme hides its badge only if it is owned and not marked purchasable. For example,
            // an owned theme with is_purchasable true still shows the badge.
            boolean owned = GateKeepClass.getInstance(activity).isThemeOwned((int) themes.get(i).get("FLAVOUR_ID"))
                    && !(boolean) themes.get(i).get("is_purchasable");
            // The expected visibility is computed from the same store the adapter reads, so the
            // check holds whatever the store holds.
            assertEquals(owned ? View.GONE : View.VISIBLE, grid.getChildAt(i).findViewById(R.id.live_preview_download_status).getVisibility());
        }
    }

    @Test
    public void thePickedThemeShowsTheTick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<HashMap<String, Object>> themes = EffectCatalog.getThemes();
        GridView grid = showInGrid(activity, themes, new FilterListener() {
            public void onFilterSelected(HashMap<String, Object> filter) { }
            public void onSelectingFlavour(HashMap<String, Object> flavour) { }
            public void onStartDownload(Recorder recorder, int id) { }
            public void cancelDownload(int id) { }
            public boolean isDownloading(int id) { return false; }
            public boolean isActiveDownload(int id) { return false; }
        });

        grid.getChildAt(0).performClick();
        // Idling runs the grid's redraw after the pick, so the tick reflects the new choice.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.grid_tick).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.grid_tick).getVisibility());
    }

    /** Shows the themes, wired to the listener, in a three-column grid as the activity's content. */
    private static GridView showInGrid(Activity activity, ArrayList<HashMap<String, Object>> themes, FilterListener listener) {
        ThemeGridAdapter2 adapter = new ThemeGridAdapter2(activity, themes, listener);
        GridView grid = new GridView(activity);
        // Three columns match the grid as the live preview shows it.
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        // The grid creates its child views only on layout, which needs the looper to run; without
        // this getChildAt would return nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }
}
