/*
 * Checks the saved-videos screen against a fake media store. Each test installs TestMediaStore,
 * adds rows, builds the screen with the main-screen intent and idles the looper so the list loads.
 * It then deletes an entry through a confirmation dialog and checks the list size, the file on
 * disk and the store's video row count. The first test also adds a camera video outside the app's
 * output directory and a GIF in the images table, and deletes from the list. The second opens the
 * preview fragment and deletes from there.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.TestMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZVideoPreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AAMyVideosActivityTest {

    @Test
    public void anExportedVideoIsListedInMyStudioAndDeletedFromIt() throws Exception {
        TestMediaStore media = TestMediaStore.install();
        // The coach-mark flag is stored before the screen is built, so the coach marks count as
        // dismissed.
        GlitchStarUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Keys.coachMarkOverlayIdentifier, true).commit();
        // The app's output sits under getGlitchstarDirPath, while the camera clip sits under DCIM
        // and must not be listed.
        String exported = new File(GlitchStarUtils.getGlitchstarDirPath(), "GlitchStar_1.mp4").getPath();
        String camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/camera.mp4").getPath();
        media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, exported,
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.skate_board), 2000, 100);
        media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, camera,
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.skate_board), 2000, 200);
        TestMediaStore.describeClip(exported);
        String gif = new File(GlitchStarUtils.getGlitchstarDirPath(), "GlitchStar_2.gif").getPath();
        // The GIF goes into the images table, but it still appears in the same list as the video.
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gif,
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.skate_board), 0, 300);

        // The My Studio notification's intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AAMyVideosActivity.class);
        intent.putExtra("parent_context", "main_screen");
        AAMyVideosActivity activity = Robolectric.buildActivity(AAMyVideosActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.my_videos_recycler_view);
        // The saved GIF (newest) and video are listed, the camera's video is not.
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 0 holds the newer GIF, so position 1 is the exported video whose file is
        // checked below.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.my_vid_delete).performClick();
        // This screen shows a platform AlertDialog, so ShadowAlertDialog finds it, unlike the
        // support dialogs in the privacy test.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(new File(exported).exists());
        // One video row remains, which is the camera clip, so only the exported row was removed.
        assertEquals(1, media.count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void aVideoIsPreviewedAndDeletedFromThePreview() throws Exception {
        TestMediaStore media = TestMediaStore.install();
        String exported = new File(GlitchStarUtils.getGlitchstarDirPath(), "GlitchStar_3.mp4").getPath();
        media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, exported,
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.skate_board), 2000, 100);
        TestMediaStore.describeClip(exported);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AAMyVideosActivity.class);
        intent.putExtra("parent_context", "main_screen");
        AAMyVideosActivity activity = Robolectric.buildActivity(AAMyVideosActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.my_videos_recycler_view);
        // Clicking the row's layout, not its delete button, opens the preview.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.my_videos_click_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The preview takes over the main container and receives the clip's path as its media_path
        // argument.
        Fragment preview = activity.getSupportFragmentManager().findFragmentById(R.id.my_videos_main_container);
        assertTrue(preview instanceof DZVideoPreviewFragment);
        assertEquals(exported, preview.getArguments().getString("media_path"));

        // Deleting from the preview must remove the file and the store row, and must also update
        // the list behind it.
        preview.getView().findViewById(R.id.gallery_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(exported).exists());
        assertEquals(0, media.count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        // The list empties even though the deletion started in the fragment.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
