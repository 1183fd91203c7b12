/*
 * Exercises the editor activity in its text, clip, GIF-range and export modes, using the
 * EditScreens helpers. setUp prepares the environment and a timeline with one six-second clip,
 * editor builds the screen from an intent, idle advances the looper, and close tears down after
 * each test. Each test opens a mode by clicking its button or by calling a player callback
 * directly, then drives the views with clicks, raw touches and seeks, and waits for playback to
 * pass a timestamp. It then reads back what the editor wrote into the shared timeline or the
 * intent it started. Times are in microseconds, so 500000 is half a second of the 6000000-long
 * movie.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import static com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.EditScreens.editor;
import static com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.EditScreens.idle;
import static com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.EditScreens.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.CutSegment;
import com.obnevex.multimedia.timeline.TextMarker;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZClipFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZExportFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZTextFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.trim.TimeRangeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

/** The editor (AAEditActivity) with its modes: text, clips, the GIF range and export. */
@RunWith(RobolectricTestRunner.class)
public class AAEditActivityTest {
    /**
     * Shared with the editor through EditScreens; the tests read its clips, text tracks and ranges
     * after driving the screen.
     */
    private Timeline movie;

    @Before
    public void setUp() throws Exception {
        EditScreens.setUp();
        // One six-second clip in a six-second movie, so the valid cut and text times run from 0 to
        // 6000000.
        movie = EditScreens.movie(EditScreens.clip("DCIM/clip.mp4", 6), 6);
    }

    @After
    public void tearDown() {
        EditScreens.close();
    }

    /**
     * The open mode is whichever fragment sits in the secondary overlay container, and
     * findFragmentById returns null when none does.
     */
    private static Fragment mode(AAEditActivity editor) {
        return editor.getSupportFragmentManager().findFragmentById(R.id.secondary_fragment_overlay);
    }

    /**
     * Sends a down and an up 50 ms apart at (10, 10), so views that act on raw touch events see a
     * tap that performClick would not deliver.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void textModeAddsATimedTextTrack() throws Exception {
        AAEditActivity editor = editor(intent(AAEditActivity.class));
        editor.findViewById(R.id.text_fab).performClick();
        idle(1000);
        assertTrue(mode(editor) instanceof DZTextFragment);

        // Half a second in, which is the start the text track is asserted to have.
        editor.seekTo(500000);
        idle(500);
        // The first tap on the indicator opens a text track at the current time, and the second
        // tap after playback closes it there, so the end lies past 500000 and the indicator ends
        // up deselected.
        editor.findViewById(R.id.thumbnail_text_indicator).performClick();
        idle(500);
        ViewGroup text = editor.findViewById(R.id.render_text);
        // Each EditText child of the render overlay gets the text, because the test does not pick
        // out which child is the input field.
        for (int i = 0; i < text.getChildCount(); i++) {
            if (text.getChildAt(i) instanceof EditText) {
                ((EditText) text.getChildAt(i)).setText("Hello");
            }
        }
        editor.findViewById(R.id.done_keyboard_text).performClick();
        editor.playPlayer();
        // Playing past 0.7 s gives the track a length before the second tap closes it.
        EditScreens.waitFor(() -> editor.getCurrentTimestamp() > 700000);
        editor.findViewById(R.id.thumbnail_text_indicator).performClick();
        idle(500);

        TextMarker track = (TextMarker) movie.segmentByIndex(0).getTextTrack().getTracks().get(0);
        assertEquals(201, track.getEffect());
        assertEquals(500000, track.getMovieStart());
        assertTrue(track.getMovieEnd() > 500000);
        assertEquals("Hello", track.getText().getText());
        assertFalse(editor.findViewById(R.id.thumbnail_text_indicator).isSelected());
    }

    @Test
    public void clipModeCutsAClipInTwo() throws Exception {
        AAEditActivity editor = editor(intent(AAEditActivity.class));
        // The clip button restarts the player; the restart opens clip mode.
        editor.onPlayerRestart();
        idle(1000);
        assertTrue(mode(editor) instanceof DZClipFragment);

        RecyclerView clips = editor.findViewById(R.id.clip_recycler_view);
        assertEquals(2, clips.getAdapter().getItemCount());
        // The cut will start at the one-second mark, which the assertion on getStart checks.
        editor.seekTo(1000000);
        idle(500);
        tap(clips.getChildAt(0).findViewById(R.id.cut_header));
        // The opened cut grows while the movie plays on; the second tap ends it where playback is.
        EditScreens.waitFor(() -> editor.getCurrentTimestamp() > 1200000);
        tap(clips.getChildAt(0).findViewById(R.id.cut_header));
        // An end of -1 marks a range that is still open, so this waits until the second tap has
        // closed the cut.
        EditScreens.waitFor(() -> movie.getAllRanges().get(0).getEnd() != -1);
        editor.findViewById(R.id.clip_done_button).performClick();
        idle(1000);

        Clip clip = movie.segmentByIndex(0);
        assertEquals(1, clip.getCuts().size());
        CutSegment cut = clip.getCuts().get(0);
        assertEquals(1000000, cut.getStart());
        // The end depends on how far playback got between the two taps, so only its bounds are
        // checked: after the start and before the clip's six-second end.
        assertTrue(cut.toString(), cut.getEnd() > cut.getStart() && cut.getEnd() < 6000000);
        assertFalse(mode(editor) instanceof DZClipFragment);
    }

    @Test
    public void gifSelectorKeepsTheRangeAtLeastASecondLong() throws Exception {
        // The GIF selector mode is set application-wide before the screen is built, together with
        // player mode 2 in the intent.
        AADazzleApplication.setGifEditMode(AAEditActivity.GIF_EDIT_MODE.GIF_SELECTOR);
        AAEditActivity editor = editor(intent(AAEditActivity.class).putExtra(AAEditActivity.KEY_PLAYER_MODE, 2));
        // The GIF player reports its setup without an audio track to wait for.
        editor.onPlayerSetup();
        idle(2000);
        TimeRangeManager range = TimeRangeManager.getInstance();
        // The range starts at 0 to 3 s, which is half of the six-second movie.
        assertEquals(0, range.getStartTime());
        assertEquals(3000000, range.getEndTime());

        // The start handle dragged past the end stops a second before it: on this six-second
        // clip a second is one step of the strip, rounded down to whole percent of the movie.
        View start = editor.findViewById(R.id.left_cut_header);
        long t = SystemClock.uptimeMillis();
        float x = start.getLeft() + 5;
        start.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // A 400-pixel move to the right is meant to carry the start handle past the end handle,
        // and the up event ends at the same x.
        start.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 400, 10, 0));
        start.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 400, 10, 0));
        idle(500);
        long length = range.getEndTime() - range.getStartTime();
        // One second is 16.7% of 6000000, which rounds down to 16%, or 960000; the bounds 950000
        // to 1000000 accept that and a full second.
        assertTrue("GIF range " + length, length >= 950000 && length <= 1000000);
    }

    @Test
    public void saveExportsToANumberedMp4File() throws Exception {
        AAEditActivity editor = editor(intent(AAEditActivity.class));
        editor.findViewById(R.id.save_button).performClick();
        idle(1000);
        assertTrue(mode(editor) instanceof DZExportFragment);

        editor.findViewById(R.id.done_button_text).performClick();
        idle(1000);
        // Returns the intent the export's done button started, which must target the saving
        // screen.
        Intent saving = shadowOf(editor).getNextStartedActivity();
        assertEquals(AASavingVideoActivity.class.getName(), saving.getComponent().getClassName());
        // The saving screen is told its parent has finished, which matches isFinishing being true
        // on the editor below.
        assertTrue(saving.getBooleanExtra("key_is_parent_finished", false));
        assertFalse(saving.getBooleanExtra("SaveAsGIF", false));
        assertTrue(editor.isFinishing());

        // The saving screen writes the movie to the next numbered video file, with its extension.
        AASavingVideoActivity screen = EditScreens.start(AASavingVideoActivity.class, saving);
        // mFilePath is private, so reflection reads the output path the saving screen chose.
        Field output = AASavingVideoActivity.class.getDeclaredField("mFilePath");
        output.setAccessible(true);
        // Index 1 expects that no earlier numbered video exists in this test's storage, so the
        // first name is taken.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "glitchstar/glitchstar_Video_1.mp4").getPath(), output.get(screen));
    }
}
