package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.TestMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.search.FloatingSearchView;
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
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AAMusicSelectionActivityTest {

    @Test
    public void aPickedTrackIsReturnedWithItsStartPoint() throws Exception {
        TestMediaStore media = TestMediaStore.install();
        GlitchStarUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Keys.coachMarkOverlayIdentifier, true).commit();
        String track = new File(Environment.getExternalStorageDirectory(), "Music/Tone.mp3").getPath();
        media.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track,
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.applause), 30000, 100);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(track))),
                new ShadowMediaPlayer.MediaInfo(30000, 0));

        // The intent AAEditActivity sends with request 12.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AAMusicSelectionActivity.class);
        intent.putExtra("xvalue", 10f);
        intent.putExtra("yvalue", 10f);
        intent.putExtra("key_show_volume_controller", true);
        intent.putExtra("SEEK_VALUE", 80);
        intent.putExtra("OWNER_ACTIVITY", "edit");
        AAMusicSelectionActivity activity = Robolectric.buildActivity(AAMusicSelectionActivity.class, intent).setup().get();

        ((TabLayout) activity.findViewById(R.id.music_source_tabs)).getTabAt(1).select();
        RecyclerView list = activity.findViewById(R.id.music_list);
        // Row 0 is "no music"; the device track follows once the loader has read the media store.
        TestMediaStore.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Search filters the list: no match shows the search placeholder, "Ton" finds the track.
        shadowOf(activity).clickMenuItem(R.id.search);
        EditText query = ((FloatingSearchView) activity.findViewById(R.id.music_search_view)).getSearchView();
        query.setText("zzz");
        TestMediaStore.waitFor(() -> activity.findViewById(R.id.search_music_placeholder).getVisibility() == View.VISIBLE);
        query.setText("Ton");
        TestMediaStore.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Tone", ((TextView) row.itemView.findViewById(R.id.music_title)).getText().toString());
        row.itemView.findViewById(R.id.card_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((SeekBar) activity.findViewById(R.id.player_seek_bar)).setProgress(5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shadowOf(activity).clickMenuItem(R.id.action_done);

        ShadowActivity result = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        Intent data = result.getResultIntent();
        assertEquals(track, data.getStringExtra("FLAVOUR_AUDIO_PATH"));
        assertEquals(5000, data.getIntExtra("track_start_position", -1));
        assertEquals(80, data.getIntExtra("SEEK_VALUE", -1));
        assertFalse(data.getBooleanExtra("music_old", true));
    }
}
