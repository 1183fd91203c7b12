/*
 * Robolectric tests of LibraryActivity opened with the intent the library notification sends. Each
 * test installs a fresh TestMediaStore and commits the coach-mark key. It then adds clips, builds
 * the activity and waits until the gallery page's grid is using its loaded adapter. Helpers find
 * the gallery fragment by type and locate or count ITEM rows in a grid that mixes section headers
 * with items. The tests follow clips into the editor's timeline and through the preview button,
 * deletion from a preview, and the ten-clip limit. They also cover a recommended video downloaded
 * from a local HTTP server.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.TestMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZLibraryVideoFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.FolderGroup;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AppPreferences;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {
    private TestMediaStore media;

    @Before
    public void setUp() throws Exception {
        // Installed anew before each test, so clips added by one test are not seen by the next.
        media = TestMediaStore.install();
        // Committed before any activity is built, so every screen here starts with the coach-mark
        // overlay key already true.
        GlitchStarUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Keys.coachMarkOverlayIdentifier, true).commit();
    }

    /**
     * Builds the path under external storage and stores a video row whose content is the
     * skate_board raw resource; for example addClip("DCIM/Camera", 2) returns <external
     * storage>/DCIM/Camera/clip2.mp4 and passes 1002 as the last value, so each index gives its
     * clip a different value there.
     */
    private String addClip(String folder, int i) throws Exception {
        String path = new File(Environment.getExternalStorageDirectory(), folder + "/clip" + i + ".mp4").getPath();
        media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path,
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.skate_board), 2000, 1000 + i);
        // The clip is also described to TestMediaStore before its path is returned, as the
        // recommended-video test does for its downloaded file.
        TestMediaStore.describeClip(path);
        return path;
    }

    /** The intent the library notification sends. */
    private static Intent libraryIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryActivity.class);
        intent.putExtra("parent_context", "main_screen");
        intent.putExtra("update_movie", false);
        // Building the intent also resets two application statics, setting animation status on and
        // the selected count to zero, so a count left by an earlier test cannot reach the
        // getLibraryCount assertions.
        AADazzleApplication.setLibraryAnimationStatus(true);
        AADazzleApplication.setLibraryCount(0);
        return intent;
    }

    /**
     * Returns the attached DZLibraryVideoFragment whose mGalleryType matches, or null while none
     * is attached yet, which the waits below treat as not ready; every test here uses type 0, the
     * gallery grid.
     */
    private static DZLibraryVideoFragment page(LibraryActivity activity, int galleryType) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DZLibraryVideoFragment && ((DZLibraryVideoFragment) f).mGalleryType == galleryType) {
                return (DZLibraryVideoFragment) f;
            }
        }
        return null;
    }

    /** Taps the n-th media cell of the grid. */
    private static void tapItem(RecyclerView grid, int n) throws InterruptedException {
        cell(grid, n).performClick();
        // Idling the main looper runs whatever the click posted, so the selection count and any
        // toast are settled before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The n-th media cell of the grid, scrolled into view. */
    static View cell(RecyclerView grid, int n) throws InterruptedException {
        RecyclerView.Adapter<?> adapter = grid.getAdapter();
        for (int pos = 0, seen = 0; pos < adapter.getItemCount(); pos++) {
            // seen++ compares before it increments, so the first item matches n = 0.
            if (adapter.getItemViewType(pos) == FolderGroup.FolderRowType.ITEM.ordinal() && seen++ == n) {
                grid.scrollToPosition(pos);
                final int p = pos;
                TestMediaStore.waitFor(() -> grid.findViewHolderForAdapterPosition(p) != null);
                return grid.findViewHolderForAdapterPosition(pos).itemView;
            }
        }
        throw new AssertionError("no item " + n);
    }

    static RecyclerView loadedGallery(LibraryActivity activity) throws InterruptedException {
        // All three parts must hold: the fragment exists, it has built mGalleryAdapter, and its
        // grid is actually using that adapter, so a grid still waiting for its adapter is never
        // returned.
        TestMediaStore.waitFor(() -> page(activity, 0) != null && page(activity, 0).mGalleryAdapter != null
                && page(activity, 0).mRecyclerView.getAdapter() == page(activity, 0).mGalleryAdapter);
        return page(activity, 0).mRecyclerView;
    }

    @Test
    public void twoGalleryClipsReachTheEditorsTimeline() throws Exception {
        String first = addClip("DCIM/Camera", 1);
        String second = addClip("DCIM/Camera", 2);
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class, libraryIntent()).setup().get();
        RecyclerView grid = loadedGallery(activity);

        tapItem(grid, 0);
        tapItem(grid, 1);
        // Two taps select two clips, and the application's library count follows the selection.
        assertEquals(2, AADazzleApplication.getLibraryCount());
        View edit = activity.getWindow().getDecorView().findViewById(R.id.gallery_edit);
        edit.performClick();

        TestMediaStore.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(AAEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Timeline movie = AADazzleApplication.getMovie();
        assertEquals(2, movie.segmentCount());
        // The comparison ignores order because the test does not fix which clip becomes the first
        // segment.
        assertTrue(Arrays.asList(movie.segmentByIndex(0).getPath(), movie.segmentByIndex(1).getPath())
                .containsAll(Arrays.asList(first, second)));
    }

    @Test
    public void aClipsPreviewButtonOpensItsPreview() throws Exception {
        String clip = addClip("DCIM/Camera", 1);
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class, libraryIntent()).setup().get();
        cell(loadedGallery(activity), 0).findViewById(R.id.btnExpandItem).performClick();

        // The intent is read without idling, so the preview button must start PreviewActivity
        // within the click.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(clip, preview.getStringExtra("media_path"));
    }

    @Test
    public void aClipDeletedFromItsPreviewLeavesTheLibraryOnItsReturn() throws Exception {
        String first = addClip("DCIM/Camera", 1);
        String second = addClip("DCIM/Camera", 2);
        ActivityController<LibraryActivity> library = Robolectric.buildActivity(LibraryActivity.class, libraryIntent()).setup();
        cell(loadedGallery(library.get()), 0).findViewById(R.id.btnExpandItem).performClick();
        Intent intent = shadowOf(library.get()).getNextStartedActivity();
        // Pausing and stopping the library stands for the preview covering it, and it is restarted
        // and resumed once the preview finishes.
        library.pause().stop();

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        preview.findViewById(R.id.gallery_delete).performClick();
        // Confirms the delete dialog, and idling then lets the preview finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preview.isFinishing());
        library.restart().resume();

        // The test does not fix which clip sits first in the grid, so the kept clip is whichever
        // path the preview did not get.
        String kept = intent.getStringExtra("media_path").equals(first) ? second : first;
        // On return the library must reload to a visible grid with exactly one item, the remaining
        // clip, before its preview button is tapped.
        TestMediaStore.waitFor(() -> page(library.get(), 0).mRecyclerView.getVisibility() == View.VISIBLE
                && itemCount(page(library.get(), 0).mRecyclerView) == 1);
        cell(page(library.get(), 0).mRecyclerView, 0).findViewById(R.id.btnExpandItem).performClick();
        assertEquals(kept, shadowOf(library.get()).getNextStartedActivity().getStringExtra("media_path"));
    }

    /**
     * Counts ITEM rows only, so section headers never add to the total.
     */
    private static int itemCount(RecyclerView grid) {
        int items = 0;
        for (int pos = 0; pos < grid.getAdapter().getItemCount(); pos++) {
            if (grid.getAdapter().getItemViewType(pos) == FolderGroup.FolderRowType.ITEM.ordinal()) {
                items++;
            }
        }
        return items;
    }

    @Test
    public void anEleventhClipIsRefused() throws Exception {
        for (int i = 0; i < 11; i++) {
            // All eleven clips go into one folder and so sit under one section.
            addClip("DCIM/Camera", i);
        }
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class, libraryIntent()).setup().get();
        RecyclerView grid = loadedGallery(activity);
        // A section shows three cells until its header expands it.
        for (int pos = 0; pos < grid.getAdapter().getItemCount(); pos++) {
            if (grid.getAdapter().getItemViewType(pos) == FolderGroup.FolderRowType.SECTION_HEADER.ordinal()) {
                grid.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.expandButton).performClick();
                break;
            }
        }
        // Taps run in grid order, and the eleventh tap is the one the selection limit refuses.
        for (int i = 0; i < 11; i++) {
            tapItem(grid, i);
        }
        // The count stops at ten, and the latest toast must be the maximum-selection alert.
        assertEquals(10, AADazzleApplication.getLibraryCount());
        assertEquals(activity.getString(R.string.maximum_media_selection_alert), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecommendedVideoIsDownloadedFromTheServerAndEdited() throws Exception {
        // The raw clip is read fully into memory so the server can send it with an exact length
        // and the downloaded file can be compared with it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.skate_board)) {
            for (int b; (b = in.read()) != -1; ) {
                bytes.write(b);
            }
        }
        byte[] clip = bytes.toByteArray();
        List<String> asked = new CopyOnWriteArrayList<>();
        // Binding to loopback on port 0 lets the system pick a free port. The handler answers
        // every path with status 200 and the whole clip, and it records each path in a
        // CopyOnWriteArrayList because the server's threads add to it while the test thread reads.
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        httpServer.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, clip.length);
            exchange.getResponseBody().write(clip);
            exchange.close();
        });
        httpServer.start();
        // The earlier glitch.server value is kept so that finally can restore it, or clear the
        // property if it was unset.
        String setting = System.getProperty("glitch.server");
        ActivityController<LibraryActivity> controller = null;
        try {
            // The video server's address as the app stores it; the glitch.server setting sends
            // the requests to the local server.
            System.setProperty("glitch.server", "http://127.0.0.1:" + httpServer.getAddress().getPort());
            AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
            prefs.setCloudPath("https://videos.app.example/");
            // Both resolution folders are named videos and the single listed video is stock.mp4,
            // so the download is expected at /videos/stock.mp4 on the local server, which the
            // assert on asked checks.
            prefs.saveRecommendedJson(new JSONObject().put("video_path_lowres", "videos").put("video_path_highres", "videos"));
            prefs.setRecommendedVideoData("[{\"id\":\"1\",\"video_id\":\"v1\",\"title\":\"Skate\",\"url\":\"stock.mp4\",\"duration\":\"0:02\"}]");
            // The downloaded file is expected at stock.mp4 inside recommendedVideosDir, and its
            // length must equal the clip's.
            String local = GlitchStarUtils.recommendedVideosDir + File.separator + "stock.mp4";
            TestMediaStore.describeClip(local);
            // Media info is registered for both the server URL and the local copy, with a 2000 ms
            // duration and no preparation delay, so the shadow player can prepare whichever source
            // the screen uses.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(System.getProperty("glitch.server") + "/videos/stock.mp4"), new ShadowMediaPlayer.MediaInfo(2000, 0));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(local).getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
            controller = Robolectric.buildActivity(LibraryActivity.class, libraryIntent()).setup();
            LibraryActivity activity = controller.get();

            activity.findViewById(R.id.recommended_button).performClick();
            View decor = activity.getWindow().getDecorView();
            // Opening the recommended page binds its list asynchronously, so the test waits for
            // the first card's holder before tapping it.
            TestMediaStore.waitFor(() -> decor.findViewById(R.id.recommended_video_recycler) != null
                    && ((RecyclerView) decor.findViewById(R.id.recommended_video_recycler)).findViewHolderForAdapterPosition(0) != null);
            ((RecyclerView) decor.findViewById(R.id.recommended_video_recycler)).findViewHolderForAdapterPosition(0)
                    .itemView.findViewById(R.id.card_base).performClick();
            // Idling after the card tap runs what the tap posted before edit is pressed.
            shadowOf(Looper.getMainLooper()).idle();
            decor.findViewById(R.id.gallery_edit).performClick();

            TestMediaStore.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(AAEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(asked.contains("/videos/stock.mp4"));
            assertEquals(clip.length, new File(local).length());
            // The download must reach the editor as a one-segment movie.
            assertEquals(1, AADazzleApplication.getMovie().segmentCount());
        } finally {
            // The download's progress screen stays in the library, and its tips timer posts to the
            // main looper until the library is destroyed.
            if (controller != null) {
                // controller stays null if setup threw, and only a built library is shut down.
                controller.pause().stop().destroy();
            }
            if (setting == null) {
                System.clearProperty("glitch.server");
            } else {
                System.setProperty("glitch.server", setting);
            }
            // stop(0) shuts the server down without waiting for open exchanges.
            httpServer.stop(0);
        }
    }
}
