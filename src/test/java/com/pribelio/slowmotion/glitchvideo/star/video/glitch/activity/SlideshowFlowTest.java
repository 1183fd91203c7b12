/*
 * Robolectric tests that walk the slideshow flow through real screens. Each test builds an
 * activity with Robolectric, clicks its views, then builds the next screen from the intent the
 * previous one started. setUp starts a local HTTP server that answers 404 to every request and
 * points the "glitch.server" property at it. It also binds one real movie service that every
 * screen and every assertion share, and writes the Happy theme's folder, soundtrack file and
 * resources preference. The helpers build on each other: slideshow() waits for the bound service
 * and its setup task, summary() adds three photos and picks the first theme and track, and
 * proEditor() starts a running trial and opens the editor. tearDown stops that service and clears
 * the property and the server, so no test inherits another's port or export state.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.FakeMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.TestMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.SlideshowAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZLibraryVideoFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.LibraryFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.SlideshowProTrialFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The slideshow from the home screen's button to the finished export: three photos picked, the
 * first theme and its soundtrack, the summary with the engine's lists, the Pro editor behind its
 * gate, and the export, which ends through the engine stand-in's failure path. Theme thumbnails
 * are asked of a local server (glitch.server); the theme pack and its music are already on the
 * device.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideshowFlowTest {

    /**
     * Robolectric's application for this test; preferences, the files dir and the content resolver
     * are all reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private VZMovieMakerService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the system choose a free port, which is read back from getAddress() when
        // the property is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Length -1 sends the 404 with no response body, and the exchange is closed at once.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("glitch.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // The service goes through Robolectric's create lifecycle, so its onCreate has run before
        // its binder is taken.
        service = Robolectric.buildService(VZMovieMakerService.class).create().get();
        // Any bindService for this component now receives this service's binder, so each
        // activity's mService is the same object the tests query through getSlideshowInfo() and
        // getExportState().
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VZMovieMakerService.class), service.onBind(null));

        File happy = new File(GlitchStarUtils.slideshowResourcesDir, "Happy");
        happy.mkdirs();
        // Twenty-two empty files named part0 to part21 are created in the Happy folder; they have
        // names only and no content.
        for (int i = 0; i < 22; i++)
            new File(happy, "part" + i).createNewFile();
        new File(GlitchStarUtils.slideshowResourcesDir, "happy_1.mp3").createNewFile();
        // Preferences are committed synchronously, so the value is stored before any activity
        // reads it.
        GlitchStarUtils.getPreferences(app).edit().putString("Happy_Resources", "SlideshowPro/Happy/Happy3").commit();
    }

    @After
    public void tearDown() {
        // The shared service is stopped first; the property is then cleared so a later test cannot
        // reach this run's port, and stop(0) closes the server with no grace delay.
        service.stopMovieService();
        System.clearProperty("glitch.server");
        server.stop(0);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Every wait in this file goes through here, so the value handed to TestMediaStore.waitFor
        // applies to all of them.
        TestMediaStore.waitFor(done, 100);
    }

    private static boolean setupDone(AASlideshowActivity slideshow) {
        try {
            // The private setup task is read by reflection, and the result is true only once its
            // AsyncTask status is FINISHED.
            Field task = AASlideshowActivity.class.getDeclaredField("mMakeMovieSetupTask");
            task.setAccessible(true);
            return ((AsyncTask<?, ?, ?>) task.get(slideshow)).getStatus() == AsyncTask.Status.FINISHED;
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field becomes an AssertionError, so the test fails instead of
            // polling on forever.
            throw new AssertionError(e);
        }
    }

    private static View firstRow(RecyclerView list) {
        // No layout pass runs on its own here, so the list is measured and laid out by hand to
        // make it create its rows. The raw ints carry no mode bits, which makes them UNSPECIFIED
        // measure specs; layout then fixes the bounds to 1080 by 1920.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // Child 0 is the first visible row, which is adapter position 0 because nothing has
        // scrolled.
        return list.getChildAt(0);
    }

    /** The slideshow screen as the home screen's slideshow button opens it, its setup done. */
    private AASlideshowActivity slideshow() throws Exception {
        Intent intent = new Intent(app, AASlideshowActivity.class)
                .putExtra("parent_context", "main_screen").putExtra("key_show_recommended_tab", false)
                .putExtra("key_show_library", true).putExtra("is_slideshow", true)
                .putExtra("outro_logo", false).putExtra("save_selections", true);
        // setup() runs create, start and resume, so the service bind has been requested by the
        // time the wait begins.
        AASlideshowActivity slideshow = Robolectric.buildActivity(AASlideshowActivity.class, intent).setup().get();
        // the service is bound and its setup (engine data, media builder) has run
        idleUntil(() -> slideshow.mService != null && setupDone(slideshow));
        return slideshow;
    }

    /** From the home screen's slideshow button to the summary screen with every row shown. */
    private AAMakeMovieActivity summary() throws Exception {
        AASlideshowActivity slideshow = slideshow();
        // Each pick is filled with a different solid colour, so the three photos are distinct
        // images.
        int[] colors = {0xffff0000, 0xff00ff00, 0xff0000ff};
        for (int i = 0; i < 3; i++) {
            File photo = new File(app.getFilesDir(), "pick" + i + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // Each photo is written as a JPEG at quality 90 into the app's files dir, and its
                // path is what the MediaItem carries.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // as the library's grid reports a pick to its host
            slideshow.onSelectingMedia(new MediaItem(photo.getPath(), MediaItem.MediaType.IMAGE, 0, 0, i, true));
        }
        // The picks live on the slideshow screen and the shared service, so the overload can go on
        // from here.
        return summary(slideshow);
    }

    /** From the slideshow's picks through the first theme and its soundtrack to the summary screen. */
    private AAMakeMovieActivity summary(AASlideshowActivity slideshow) throws Exception {
        // the library's Done opens the themes
        AAThemesActivity themes = Robolectric.buildActivity(AAThemesActivity.class, new Intent(slideshow, AAThemesActivity.class)).setup().get();
        // Built from an intent whose context is the slideshow screen, so the themes screen also
        // binds to the shared service.
        RecyclerView grid = themes.findViewById(R.id.themes_recyclerview);
        // Five themes are expected once the grid's adapter has loaded; the wait covers its
        // asynchronous fill.
        idleUntil(() -> grid.getAdapter().getItemCount() == 5);
        View happy = firstRow(grid);
        // The first row is checked to be Happy before it is tapped, so a reordered list fails here
        // rather than further down the flow.
        assertEquals("Happy", ((TextView) happy.findViewById(R.id.themeTitle)).getText().toString());
        happy.findViewById(R.id.themeImageView).performClick();

        AASlideshowMusicSelectionActivity music = Robolectric.buildActivity(AASlideshowMusicSelectionActivity.class,
                shadowOf(themes).getNextStartedActivity()).setup().get();
        RecyclerView tracks = music.findViewById(R.id.theme_music_recyclerview);
        // The adapter may not be set yet while tracks load, hence the null check before counting;
        // exactly one track is expected.
        idleUntil(() -> tracks.getAdapter() != null && tracks.getAdapter().getItemCount() == 1);
        firstRow(tracks).findViewById(R.id.soundtrackImageView).performClick();

        AAMakeMovieActivity summary = Robolectric.buildActivity(AAMakeMovieActivity.class,
                shadowOf(music).getNextStartedActivity()).setup().get();
        // The summary counts as ready once its make-movie button is enabled.
        idleUntil(() -> summary.findViewById(R.id.btnMakeMovie).isEnabled());
        return summary;
    }

    /** The summary's Slideshow Pro row while the trial runs: the Pro editor with intro, picks and outro listed. */
    private static ActivityController<SlideshowProActivity> proEditor(AAMakeMovieActivity summary) throws Exception {
        // The trial start is set to now, inside the seven-day window, so the Pro row opens the
        // editor instead of the trial offer.
        summary.getSharedPreferences("trial_timer", Context.MODE_PRIVATE).edit().putLong("trial_start", System.currentTimeMillis()).commit();
        summary.findViewById(R.id.slideshow_pro_layout).performClick();
        Intent editorIntent = shadowOf(summary).getNextStartedActivity();
        // Checks that the row started the editor itself and not some other screen.
        assertEquals(SlideshowProActivity.class.getName(), editorIntent.getComponent().getClassName());
        ActivityController<SlideshowProActivity> editor = Robolectric.buildActivity(SlideshowProActivity.class, editorIntent).setup();
        RecyclerView media = editor.get().findViewById(R.id.media_recyclerview);
        // Five rows is intro plus three picks plus outro: 1 + 3 + 1.
        idleUntil(() -> media.getAdapter() != null && media.getAdapter().getItemCount() == 5);
        return editor;
    }

    /** The loaded gallery grid of a screen's library (the slideshow's or the logo chooser's). */
    private static RecyclerView gallery(AppCompatActivity screen) throws InterruptedException {
        // A one-element array lets the polling lambda store the grid it finds, since it cannot
        // assign a local variable.
        RecyclerView[] grid = new RecyclerView[1];
        idleUntil(() -> {
            // the slideshow attaches its library 100 ms after it opens
            LibraryFragment library = (LibraryFragment) screen.getSupportFragmentManager().findFragmentById(R.id.slideshow_fragment_container);
            // Until the library fragment is attached, findFragmentById returns null; the empty
            // list then skips the loop and the poll tries again.
            for (Fragment f : library == null ? new ArrayList<Fragment>() : library.getChildFragmentManager().getFragments()) {
                DZLibraryVideoFragment page = f instanceof DZLibraryVideoFragment ? (DZLibraryVideoFragment) f : null;
                // A page counts only once its gallery adapter is set on its own RecyclerView; if
                // several pages match, the last one in fragment order wins.
                if (page != null && page.mGalleryAdapter != null && page.mRecyclerView.getAdapter() == page.mGalleryAdapter)
                    grid[0] = page.mRecyclerView;
            }
            return grid[0] != null;
        });
        return grid[0];
    }

    private static String text(AAMakeMovieActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void threePicksAndAThemeReachTheSummaryWithTheEngineLists() throws Exception {
        AAMakeMovieActivity summary = summary();
        // The count and titles come from the three picks and the first theme and track chosen in
        // summary().
        assertEquals("3 Photos", text(summary, R.id.media_count));
        assertEquals("Happy", text(summary, R.id.theme_title));
        assertEquals("Happy - Happy theme", text(summary, R.id.soundtrack_title));

        // the aspect ratios and the lengths come from the engine's data file: Short is 30 s
        assertEquals("00:30", text(summary, R.id.movie_length_description));
        // Tapping the row opens a dialog, which ShadowDialog exposes as the latest one shown.
        summary.findViewById(R.id.aspect_ratio_layout).performClick();
        RadioGroup ratios = ShadowDialog.getLatestDialog().findViewById(R.id.aspect_ratio_group);
        // The radio buttons are checked by position: 4:3 first, then 3:4.
        assertEquals("4:3", ((RadioButton) ratios.getChildAt(0)).getText().toString());
        assertEquals("3:4", ((RadioButton) ratios.getChildAt(1)).getText().toString());
    }

    @Test
    public void backOverTheTrialOfferKeepsThePicks() throws Exception {
        AASlideshowActivity slideshow = slideshow();
        File photo = new File(app.getFilesDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A single blank 64 by 48 JPEG is enough here; its colour does not matter.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        slideshow.onSelectingMedia(new MediaItem(photo.getPath(), MediaItem.MediaType.IMAGE, 0, 0, 0, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the library is attached
        LibraryFragment library = (LibraryFragment) slideshow.getSupportFragmentManager().findFragmentById(R.id.slideshow_fragment_container);
        // The offer is shown directly on the library fragment rather than through a button.
        library.showTrialPopup();
        idleUntil(() -> { // the offer has its price
            Fragment offer = library.getChildFragmentManager().findFragmentById(R.id.library_popup_container);
            return offer != null && offer.getView().findViewById(R.id.summary_progressBar).getVisibility() == View.GONE;
        });

        slideshow.onBackPressed(); // closes the trial offer, the slideshow stays
        // Idling runs whatever the back press posted before the screen's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(slideshow.isFinishing());
        // One processed item means the single pick survived closing the offer.
        assertEquals(1, service.getSlideshowInfo().getProcessedMedia().size());
    }

    @Test
    public void theProEditorOpensOnlyBehindItsTrialAndReordersTheMedia() throws Exception {
        AAMakeMovieActivity summary = summary();
        // These are the application's preferences, the same store the summary reads.
        SharedPreferences trial = app.getSharedPreferences("trial_timer", Context.MODE_PRIVATE);
        View proRow = summary.findViewById(R.id.slideshow_pro_layout);

        // opening the slideshow started the seven-day trial; once it is over, without Slideshow
        // Pro the row offers the trial instead of the editor
        trial.edit().putLong("trial_start", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L).commit();
        proRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No started activity proves the tap did not open the editor.
        assertNull(shadowOf(summary).getNextStartedActivity());
        Fragment offer = summary.getSupportFragmentManager().findFragmentById(R.id.purchase_container);
        assertTrue(offer instanceof SlideshowProTrialFragment);
        // The offer is closed before proEditor() sets a running trial and taps the row again.
        offer.getView().findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SlideshowProActivity editor = proEditor(summary).get();
        RecyclerView media = editor.findViewById(R.id.media_recyclerview);

        // intro, the three picks, outro: the first pick is dragged one place on, then Done
        ArrayList<String> before = new ArrayList<>();
        // The processed list is snapshotted by identifier before the move, since the items are
        // compared after Done.
        for (VZMediaDescription item : service.getSlideshowInfo().getProcessedMedia())
            before.add(item.identifier);
        ((SlideshowAdapter) media.getAdapter()).onItemMove(1, 2);
        editor.findViewById(R.id.action_done).performClick();
        // Done finishes the editor asynchronously, so the test waits before reading the result
        // code.
        idleUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        ArrayList<VZMediaDescription> after = service.getSlideshowInfo().getProcessedMedia();
        assertEquals(before.get(1), after.get(0).identifier);
        assertEquals(before.get(0), after.get(1).identifier);
        assertEquals(before.get(2), after.get(2).identifier);
    }

    @Test
    public void theProEditorOpensWithItsOutroUnchanged() throws Exception {
        // proEditor() needs the summary that summary() has already built.
        proEditor(summary());
        shadowOf(Looper.getMainLooper()).idle();
        // showing the stored outro text is no edit of the outro
        assertFalse(GlitchStarUtils.getPreferences(app).getBoolean(GlitchStarUtils.outroModifiedKey, false));
    }

    @Test
    public void aLogoPickedForTheOutroShowsInTheProEditor() throws Exception {
        TestMediaStore media = TestMediaStore.install();
        GlitchStarUtils.getPreferences(app).edit().putBoolean(Keys.coachMarkOverlayIdentifier, true).commit();
        // A 64 by 64 all-green PNG is stored as the only image in the test media store, so it
        // fills cell 0 of the chooser's gallery.
        File logo = new File(Environment.getExternalStorageDirectory(), "Pictures/logo.png");
        Bitmap green = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xff00ff00);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        green.compress(Bitmap.CompressFormat.PNG, 100, png);
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, logo.getPath(), new ByteArrayInputStream(png.toByteArray()), 0, 1000);
        SlideshowProActivity editor = proEditor(summary()).get();

        // the outro's edit button opens the logo chooser; the logo is tapped in its gallery
        editor.findViewById(R.id.logo_edit).performClick();
        // The for-result record keeps the request intent, which receiveResult needs to pair the
        // chooser's answer with the request.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        AAChooseLogoActivity chooser = Robolectric.buildActivity(AAChooseLogoActivity.class, pick.intent).setup().get();
        LibraryActivityTest.cell(gallery(chooser), 0).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        // Activities built separately in Robolectric do not pass results to each other, so the
        // chooser's result is delivered by hand.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.outro_logo)).getDrawable()).getBitmap();
        // The shown bitmap's centre pixel is compared with the green the logo was filled with.
        assertEquals(0xff00ff00, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void continueOnTheLogoScreenWithNothingPickedKeepsTheSlideshowPicks() throws Exception {
        TestMediaStore media = TestMediaStore.install();
        GlitchStarUtils.getPreferences(app).edit().putBoolean(Keys.coachMarkOverlayIdentifier, true).commit();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Three blank PNGs are added with the values 1000, 1001 and 1002 as their last argument.
        for (int i = 0; i < 3; i++)
            media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(Environment.getExternalStorageDirectory(), "Pictures/pick" + i + ".png").getPath(),
                    new ByteArrayInputStream(png.toByteArray()), 0, 1000 + i);
        // three photos tapped in the slideshow's gallery, then on to the Pro editor
        AASlideshowActivity slideshow = slideshow();
        // The picks here come from taps in the real gallery grid instead of onSelectingMedia
        // calls.
        RecyclerView grid = gallery(slideshow);
        for (int i = 0; i < 3; i++)
            LibraryActivityTest.cell(grid, i).performClick();
        assertEquals(3, AADazzleApplication.getLibraryCount());
        // The overload continues from this slideshow, so its tapped picks become the summary's
        // media.
        SlideshowProActivity editor = proEditor(summary(slideshow)).get();

        // the outro's logo chooser, left with Continue and nothing picked
        editor.findViewById(R.id.logo_edit).performClick();
        AAChooseLogoActivity chooser = Robolectric.buildActivity(AAChooseLogoActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        // Called only to wait for the chooser's grid to load before Continue is pressed.
        gallery(chooser);
        chooser.findViewById(R.id.library_done).performClick();
        // Up to 100 rounds of idling plus a 10 ms sleep, about one second, give any toast time to
        // appear before its absence is asserted.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(ShadowToast.getLatestToast());
        // The count is still 3, so leaving the chooser empty did not clear the slideshow's picks.
        assertEquals(3, AADazzleApplication.getLibraryCount());
    }

    @Test
    public void aPhotoAddedFromTheProEditorsLibraryJoinsItsList() throws Exception {
        TestMediaStore media = TestMediaStore.install();
        GlitchStarUtils.getPreferences(app).edit().putBoolean(Keys.coachMarkOverlayIdentifier, true).commit();
        Bitmap blue = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        blue.eraseColor(0xff0000ff);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        blue.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/added.jpg");
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.getPath(), new ByteArrayInputStream(jpeg.toByteArray()), 0, 1000);
        // The controller is kept so the editor's lifecycle can be paused, stopped and restarted
        // around the library screen.
        ActivityController<SlideshowProActivity> editor = proEditor(summary());
        // as the slideshow's grid keeps its picks
        for (VZMediaDescription item : service.getSlideshowInfo().getProcessedMedia())
            AADazzleApplication.addSelectedMedia(item.identifier, "Gallery", "Camera");

        // the add-media button opens the library, which keeps the three picks and lists the
        // photo; it is picked, unpicked, picked again and added
        // the editor's ApplyTask restarts the media builder in the background; as on a device, it
        // runs after the editor has read its list and before the user's first pick
        ArrayList<Runnable> background = new ArrayList<>();
        // Paused AsyncTasks hand their background work to this list instead of running it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        editor.get().findViewById(R.id.addMedia).performClick();
        idleUntil(() -> shadowOf(editor.get()).peekNextStartedActivityForResult() != null);
        // The default executor is restored, then the held work runs here on the test thread.
        ShadowPausedAsyncTask.overrideExecutor(null);
        background.forEach(Runnable::run);
        ShadowActivity.IntentForResult pick = shadowOf(editor.get()).getNextStartedActivityForResult();
        // Pausing and stopping the editor, as another screen covering it would, is what lets
        // restart() and resume() replay its return.
        editor.pause().stop();
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, pick.intent).setup().get();
        RecyclerView grid = LibraryActivityTest.loadedGallery(library);
        for (int i = 0; i < 3; i++) {
            // Three taps on cell 0, with idling after each, pick the photo, unpick it and pick it
            // again.
            LibraryActivityTest.cell(grid, 0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View bar = library.getWindow().getDecorView();
        // Four selected means the three kept picks plus the photo; the title joins the count and
        // the string with two spaces.
        assertEquals("4  " + library.getString(R.string.selected), ((TextView) bar.findViewById(R.id.gallery_title)).getText().toString());
        bar.findViewById(R.id.gallery_edit).performClick();
        assertTrue(library.isFinishing());

        // back in the editor the list reloads: intro, the three picks, the photo, outro
        shadowOf(editor.get()).receiveResult(pick.intent, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());
        editor.restart().resume();
        RecyclerView list = editor.get().findViewById(R.id.media_recyclerview);
        // Six rows: intro, three picks, the photo, outro.
        idleUntil(() -> list.getAdapter().getItemCount() == 6);
        // The processed list has no intro, so the photo comes after the three picks at index 3.
        assertEquals(photo.getPath(), service.getSlideshowInfo().getProcessedMedia().get(3).identifier);
    }

    @Test
    public void theExportEndsThroughTheEngineFailurePath() throws Exception {
        AAMakeMovieActivity summary = summary();
        ((TextView) summary.findViewById(R.id.editText)).setText("Holiday");
        summary.findViewById(R.id.btnMakeMovie).performClick();
        // The make-movie button starts the progress screen, and its intent is used to build that
        // screen.
        Intent progressIntent = shadowOf(summary).getNextStartedActivity();
        assertEquals(SlideshowProgressActivity.class.getName(), progressIntent.getComponent().getClassName());

        // the engine stand-in encodes nothing: its export ends in the error state
        idleUntil(() -> service.getExportState() == -1);
        ActivityController<SlideshowProgressActivity> progress = Robolectric.buildActivity(SlideshowProgressActivity.class, progressIntent).setup();
        // The progress screen is built only after the service has reached state -1, and the test
        // then waits for it to finish itself.
        idleUntil(progress.get()::isFinishing);
        // The toast is the two strings joined with no separator.
        assertEquals(app.getString(R.string.toast_errors) + app.getString(R.string.slideshow_invalid_media), ShadowToast.getTextOfLatestToast());
        // No started activity means no finished-movie screen was opened.
        assertNull(shadowOf(progress.get()).getNextStartedActivity());
        // the finished screen is destroyed, as on a device, which stops its tips timer
        progress.pause().stop().destroy();
    }

    @Test
    public void deletingTheFinishedMovieRemovesItsVideoAndStartsAFreshSlideshow() throws Exception {
        FakeMediaStore.install();
        File movie = new File(app.getFilesDir(), "movie1.mp4");
        movie.createNewFile();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, movie.getPath());
        row.put(MediaStore.Video.Media.TITLE, "movie1");
        // The row records the file path and title, so the delete can be checked with a query on
        // that same path.
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);

        Intent intent = new Intent(app, AASlideshowMovieActivity.class).putExtra("key_movie_path", movie.getPath())
                .putExtra("launched_from_notification", false).putExtra("key_is_ad_shown", true);
        AASlideshowMovieActivity finished = Robolectric.buildActivity(AASlideshowMovieActivity.class, intent).setup().get();
        // The delete button needs the bound service, so the test waits for it first.
        idleUntil(() -> finished.mService != null);
        finished.findViewById(R.id.delete_movie).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor left = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.DATA + "=?", new String[]{movie.getPath()}, null)) {
            // Zero rows for the path shows that the delete removed the video's media store entry.
            assertEquals(0, left.getCount());
        }
        Intent next = shadowOf(finished).getNextStartedActivity();
        assertEquals(AASlideshowActivity.class.getName(), next.getComponent().getClassName());
        // The new slideshow is asked for with is_slideshow set; it defaults to false, so a missing
        // extra fails here.
        assertTrue(next.getBooleanExtra("is_slideshow", false));
        assertTrue(finished.isFinishing());
    }

    @Test
    public void aPreviewedThemeChosenFromItsPreviewLeadsToItsSoundtracks() throws Exception {
        // Built from the application rather than a slideshow screen, so only the shared bound
        // service links it to the rest of the flow.
        AAThemesActivity themes = Robolectric.buildActivity(AAThemesActivity.class, new Intent(app, AAThemesActivity.class)).setup().get();
        RecyclerView grid = themes.findViewById(R.id.themes_recyclerview);
        idleUntil(() -> grid.getAdapter().getItemCount() == 5);
        // The preview button opens the detail screen for a result, unlike the image tap used in
        // summary().
        firstRow(grid).findViewById(R.id.btnThemePreview).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(themes).getNextStartedActivityForResult();
        assertEquals(AAThemeDetailActivity.class.getName(), preview.intent.getComponent().getClassName());

        AAThemeDetailActivity detail = Robolectric.buildActivity(AAThemeDetailActivity.class, preview.intent).setup().get();
        assertEquals(app.getString(R.string.happy_theme_description), ((TextView) detail.findViewById(R.id.theme_description)).getText().toString());
        detail.findViewById(R.id.btnSelectTheme).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // The detail's result is forwarded by hand; the themes screen should then open the
        // soundtrack list.
        shadowOf(themes).receiveResult(preview.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals(AASlideshowMusicSelectionActivity.class.getName(), shadowOf(themes).getNextStartedActivity().getComponent().getClassName());
        // The chosen theme is read back from the shared service.
        assertEquals("Happy", service.getMovieTheme().getIdentifier());
    }
}
