/*
 * Robolectric tests of PreviewActivity, PhotoPreviewActivity and AAVideoPlayerActivity built with
 * the EditScreens helpers. setUp writes a two-second clip at DCIM/clip.mp4, and each screen starts
 * with the extras the app sends it. The tests check that editing a preview gives a one-segment
 * movie and that a photo preview ends up holding a bitmap. Confirming delete must remove both the
 * file and its media-store row and finish the screen. The saved-video player must start playing on
 * touch, go back to a library that can preview the clip, and delete it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/** The gallery's video and photo previews and the saved-video player, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class PreviewScreensTest {
    private String clip;

    @Before
    public void setUp() throws Exception {
        EditScreens.setUp();
        clip = EditScreens.clip("DCIM/clip.mp4", 2);
    }

    @After
    public void tearDown() {
        EditScreens.close();
    }

    /** The library grid's preview of a gallery video, as DZLibraryVideoFragment opens it. */
    private Intent fromLibrary(Class<?> screen, String path) {
        // Both preview classes get the same extras: source Gallery, the path, the duration string
        // 00:02 and media id 1; the class argument only sets the target component.
        return EditScreens.intent(screen).putExtra("Source", "Gallery").putExtra("media_path", path)
                .putExtra("media_duration", "00:02").putExtra("media_id", "1");
    }

    @Test
    public void aPreviewedGalleryVideoIsEditedAsAOneClipMovie() throws Exception {
        PreviewActivity preview = EditScreens.start(PreviewActivity.class, fromLibrary(PreviewActivity.class, clip));
        preview.findViewById(R.id.gallery_edit).performClick();
        EditScreens.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        assertEquals(AAEditActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        // The movie must hold exactly one segment, and that segment must be the previewed path.
        assertEquals(1, AADazzleApplication.getMovie().segmentCount());
        assertEquals(clip, AADazzleApplication.getMovie().segmentByIndex(0).getPath());
    }

    @Test
    public void deletingAPreviewedGalleryVideoRemovesItsFileAndRow() throws Exception {
        PreviewActivity preview = EditScreens.start(PreviewActivity.class, fromLibrary(PreviewActivity.class, clip));
        preview.findViewById(R.id.gallery_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling 100 ms lets the work posted by the confirm button run before the file and the
        // video table are checked.
        EditScreens.idle(100);
        assertFalse(new File(clip).exists());
        assertEquals(0, EditScreens.media.count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aPreviewedPhotoIsShown() throws Exception {
        // The photo sits beside the clip and its bytes come from the notif_icon drawable resource;
        // the only check is that the image view comes to hold a BitmapDrawable.
        File photo = new File(new File(clip).getParent(), "photo.png");
        EditScreens.media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.getPath(),
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.notif_icon), 0, 1000);
        PhotoPreviewActivity preview = EditScreens.start(PhotoPreviewActivity.class, fromLibrary(PhotoPreviewActivity.class, photo.getPath()));
        EditScreens.waitFor(() -> ((ImageView) preview.findViewById(R.id.photo_image_view)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void theSavedVideoPlayerPlaysDeletesAndGoesBackToTheLibrary() throws Exception {
        AAVideoPlayerActivity player = EditScreens.start(AAVideoPlayerActivity.class,
                EditScreens.intent(AAVideoPlayerActivity.class).putExtra("media_path", clip));
        // The two-second clip shows as 00:02 in the player's duration text.
        assertEquals("00:02", ((TextView) player.findViewById(R.id.duration_text)).getText().toString());
        // A single DOWN on the touch overlay followed by 1100 ms of idling must leave the video
        // view in the START state.
        player.findViewById(R.id.touchoverlay_preview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        EditScreens.idle(1100);
        assertEquals(ShadowVideoView.START, shadowOf((VideoView) player.findViewById(R.id.video_player_view)).getCurrentVideoState());

        ((Toolbar) player.findViewById(R.id.preview_toolbar)).getChildAt(0).performClick(); // back
        // Back starts LibraryActivity, and the test then builds that screen from the same intent
        // to check it stays open.
        Intent library = shadowOf(player).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), library.getComponent().getClassName());
        LibraryActivity libraryScreen = EditScreens.start(LibraryActivity.class, library);
        assertFalse(libraryScreen.isFinishing());
        // the library's preview button opens the clip's preview
        LibraryActivityTest.cell(LibraryActivityTest.loadedGallery(libraryScreen), 0).findViewById(R.id.btnExpandItem).performClick();
        assertEquals(PreviewActivity.class.getName(), shadowOf(libraryScreen).getNextStartedActivity().getComponent().getClassName());

        // The player is still open after starting the library, so its delete button acts on the
        // same clip.
        player.findViewById(R.id.gallery_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditScreens.idle(100);
        assertFalse(new File(clip).exists());
        assertEquals(0, EditScreens.media.count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        assertTrue(player.isFinishing());
    }
}
