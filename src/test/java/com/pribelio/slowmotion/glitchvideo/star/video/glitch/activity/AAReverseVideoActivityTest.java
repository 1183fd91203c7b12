package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

/**
 * Reversing the editor's movie: the editor's reverse button opens the reverse screen, which asks,
 * starts the reversal into a temp file and, when the worker reports completion, opens that file in
 * the editor. (The worker's encoder needs a codec input surface, which Robolectric lacks.)
 */
@RunWith(RobolectricTestRunner.class)
public class AAReverseVideoActivityTest {

    @After
    public void tearDown() {
        EditScreens.close();
    }

    @Test
    public void theReversedMovieOpensInTheEditor() throws Exception {
        EditScreens.setUp();
        String clip = EditScreens.clip("DCIM/clip.mp4", 2);
        EditScreens.movie(clip, 2);
        AAEditActivity editor = EditScreens.editor(EditScreens.intent(AAEditActivity.class));
        editor.findViewById(R.id.reverse_fab).performClick();
        EditScreens.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent reverse = shadowOf(editor).getNextStartedActivity();
        assertEquals(AAReverseVideoActivity.class.getName(), reverse.getComponent().getClassName());

        AAReverseVideoActivity screen = EditScreens.start(AAReverseVideoActivity.class, reverse);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditScreens.idle(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.reverse_progress_layout).getVisibility());
        // The worker has written its 2 s clip to the temp file the screen made.
        File[] made = new File(Environment.getExternalStorageDirectory(), "glitchstar/temp").listFiles((dir, name) -> name.startsWith("temp"));
        assertEquals(1, made.length);
        ShadowMediaMetadataRetriever.addMetadata(made[0].getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        screen.onCompletion();
        EditScreens.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent reversed = shadowOf(screen).getNextStartedActivity();
        assertEquals(AAEditActivity.class.getName(), reversed.getComponent().getClassName());
        assertTrue(reversed.getBooleanExtra("REVERSED_MOVIE", false));
        Timeline movie = AADazzleApplication.getMovie();
        assertEquals(1, movie.segmentCount());
        assertEquals(made[0].getPath(), movie.segmentByIndex(0).getPath());
    }
}
