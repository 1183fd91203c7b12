/*
 * Tests the music picker as the editor opens it. openOnTheDeviceTab lists a 30-second track in a
 * fake media store, gives ShadowMediaPlayer the same length for that file, marks the coach marks
 * as done and selects the device tab. The tests then wait for the list loader, click a row, move
 * the player seek bar, and read the result through ShadowActivity or read the player's time label.
 * The genre test skips the media store and fills the genre list's adapter directly with a free and
 * a premium track, to check the purchase notice and the Done item.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.TestMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.BaseMusicAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ExportSettings;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.search.FloatingSearchView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AssetExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AAMusicSelectionActivityTest {

    /** The intent AAEditActivity sends with request 12. */
    private static Intent editIntent() {
        // SEEK_VALUE 80 has to come back unchanged in the result, which the first test checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AAMusicSelectionActivity.class);
        intent.putExtra("xvalue", 10f);
        intent.putExtra("yvalue", 10f);
        intent.putExtra("key_show_volume_controller", true);
        intent.putExtra("SEEK_VALUE", 80);
        intent.putExtra("OWNER_ACTIVITY", "edit");
        return intent;
    }

    /**
     * Lists a 30 s track at the given path in the device's media store and opens the screen from
     * the editor, coach marks dismissed, on its device-music tab.
     */
    private static AAMusicSelectionActivity openOnTheDeviceTab(String track) throws Exception {
        TestMediaStore media = TestMediaStore.install();
        // commit stores the coach-mark flag before the activity is built, so the screen opens with
        // its coach marks dismissed.
        GlitchStarUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Keys.coachMarkOverlayIdentifier, true).commit();
        // The track's bytes come from the applause raw resource, and 30000 is its 30-second
        // duration in milliseconds.
        media.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track,
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.applause), 30000, 100);
        // ShadowMediaPlayer can only prepare a data source it has media info for, and the 30000 ms
        // here matches the store row so both report the same length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(track))),
                new ShadowMediaPlayer.MediaInfo(30000, 0));

        AAMusicSelectionActivity activity = Robolectric.buildActivity(AAMusicSelectionActivity.class, editIntent()).setup().get();

        ((TabLayout) activity.findViewById(R.id.music_source_tabs)).getTabAt(1).select();
        return activity;
    }

    @Test
    public void aPickedTrackIsReturnedWithItsStartPoint() throws Exception {
        String track = new File(Environment.getExternalStorageDirectory(), "Music/Tone.mp3").getPath();
        AAMusicSelectionActivity activity = openOnTheDeviceTab(track);

        RecyclerView list = activity.findViewById(R.id.music_list);
        // Row 0 is "no music"; the device track follows once the loader has read the media store.
        TestMediaStore.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Search filters the list: no match shows the search placeholder, "Ton" finds the track.
        shadowOf(activity).clickMenuItem(R.id.search);
        EditText query = ((FloatingSearchView) activity.findViewById(R.id.music_search_view)).getSearchView();
        // "zzz" matches no title, so only the placeholder can appear.
        query.setText("zzz");
        TestMediaStore.waitFor(() -> activity.findViewById(R.id.search_music_placeholder).getVisibility() == View.VISIBLE);
        query.setText("Ton");
        // The row's view holder also has to exist, because findViewHolderForAdapterPosition
        // returns null until the row is laid out.
        TestMediaStore.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Tone", ((TextView) row.itemView.findViewById(R.id.music_title)).getText().toString());
        row.itemView.findViewById(R.id.card_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((SeekBar) activity.findViewById(R.id.player_seek_bar)).setProgress(5000);
        // Advances the looper clock 300 ms, so delayed work from the seek change runs before Done
        // is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shadowOf(activity).clickMenuItem(R.id.action_done);

        ShadowActivity result = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        Intent data = result.getResultIntent();
        assertEquals(track, data.getStringExtra("FLAVOUR_AUDIO_PATH"));
        // The -1 default makes the check fail if the extra is missing rather than pass on a
        // default.
        assertEquals(5000, data.getIntExtra("track_start_position", -1));
        assertEquals(80, data.getIntExtra("SEEK_VALUE", -1));
        // The default true makes the check fail if the extra is absent.
        assertFalse(data.getBooleanExtra("music_old", true));
    }

    @Test
    public void aGenreTrackOnTheDeviceIsReturnedAndAPaidOneAsksForTheMusicPack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlitchStarUtils.getPreferences(app).edit().putBoolean(Keys.coachMarkOverlayIdentifier, true).commit();
        AAMusicSelectionActivity activity = Robolectric.buildActivity(AAMusicSelectionActivity.class, editIntent()).setup().get();

        // The Viztunes list asks the screen for the pop list, whose loader reports a free and a
        // paid track, both on the device.
        activity.openGenreFragment("pop");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.music_genre_container).findViewById(R.id.music_list);
        String[] tracks = new String[2];
        for (int i = 0; i < 2; i++) {
            // The files are named pop0.mp3 and pop1.mp3, and copying real bytes there plus adding
            // media info lets the player prepare both.
            File file = new File(AssetExtractor.getVizTunesDir(), "pop" + i + ".mp3");
            file.getParentFile().mkdirs();
            Files.copy(app.getResources().openRawResource(R.raw.applause), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo(30000, 0));
            tracks[i] = file.getPath();
            ExportSettings track = new ExportSettings();
            track.setTitle(i == 0 ? "Sunny" : "Neon");
            track.setDuration(30000);
            track.setTrackId(i + 1);
            track.setCategory("pop");
            track.setPath(tracks[i]);
            // Only the second track, "Neon", is marked premium.
            if (i == 1) {
                track.markPremium();
            }
            ((BaseMusicAdapter) list.getAdapter()).addItem(track);
        }
        // Waits until row 1 is laid out, so its card can be clicked.
        TestMediaStore.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        TextView notice = activity.findViewById(R.id.music_purchase_notice);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar_music)).getMenu();

        // unpaid, the paid track asks for the music pack in place of Done
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.music_genre_item_card_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, notice.getVisibility());
        // The notice names the clicked track through the format string.
        assertEquals(activity.getString(R.string.music_purchase_notice, "Neon"), notice.getText().toString());
        assertFalse(menu.findItem(R.id.action_done).isVisible());

        // Picking the free track hides the notice and brings Done back, so the result can be
        // returned.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.music_genre_item_card_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, notice.getVisibility());
        assertTrue(menu.findItem(R.id.action_done).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(tracks[0], shadowOf(activity).getResultIntent().getStringExtra("FLAVOUR_AUDIO_PATH"));
    }

    @Test
    public void playAfterAPauseGoesOnWhereTheTrackWasPaused() throws Exception {
        String track = new File(Environment.getExternalStorageDirectory(), "Music/Tone.mp3").getPath();
        AAMusicSelectionActivity activity = openOnTheDeviceTab(track);
        RecyclerView list = activity.findViewById(R.id.music_list);
        // Row 0 is "no music", so the track is row 1, and its view holder must exist before it can
        // be clicked.
        TestMediaStore.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) activity.findViewById(R.id.player_seek_bar)).setProgress(5000);

        // the track plays to its end; play starts it again at the 5 s start point
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        View play = activity.findViewById(R.id.play_pause_button);
        play.performClick();
        // Three seconds of play from the 5 s start point reaches 8 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // paused at 8 s and played again
        play.performClick();
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Only half a second after resuming, the label still reads 00:08; a restart from the start
        // point would show 00:05.
        assertEquals("00:08", ((TextView) activity.findViewById(R.id.start_time)).getText().toString());
    }
}
