/*
 * Tests the record screen's LivePreviewScrollableView inside LivePreviewFragment. Each test starts
 * the editing activity with EditScreens.record and binds the movie maker service through a shadow.
 * The GL surface, EGL context, camera texture and transform are then fed to the view by hand. The
 * first test scrolls the grid, runs prepare and reads the private filterRenderers and tileRects
 * fields by reflection to see which tiles got a matrix and where each column lies. The second
 * resizes the surface and checks that the tile rectangles are laid out again for the new width.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.ScrollView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam.IamManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.TestStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.EditScreens;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAVideoEditingActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.LivePreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.remote.CountryLocator;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The record screen's live grid: every theme tile drawn from the camera feed, the grid's scroll
 * band choosing which tiles are drawn, each tile under its cell.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewTest {

    /**
     * Paired with TestStore.fresh at the start of each test, and runs even when a test fails.
     */
    @After
    public void tearDown() throws Exception {
        TestStore.done(GateKeepClass.class, IamManager.class, CountryLocator.class);
    }

    @Test
    public void onlyTheTilesInTheScrolledBandAreDrawn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestStore.fresh(app);
        // Makes bindService for VZMovieMakerService return the binder of a service that
        // Robolectric really created, so the activity gets a working connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VZMovieMakerService.class),
                Robolectric.buildService(VZMovieMakerService.class).create().get().onBind(null));
        // the home screen's record button
        Intent record = EditScreens.record();
        AppCompatActivity screen = Robolectric.buildActivity(AAVideoEditingActivity.class, record).setup().get();
        // Runs the work posted during setup, such as fragment transactions, before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        LivePreviewFragment grid = (LivePreviewFragment) screen.getSupportFragmentManager().findFragmentById(R.id.right_pane);
        LivePreviewScrollableView view = grid.getView().findViewById(R.id.live_preview_view);
        ScrollView scroll = grid.getView().findViewById(R.id.live_preview_scroll_view);

        // the surface comes up; the camera's recorder hands over its context, texture and transform
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
        view.setEglCore(new EglCore(null, 0));
        view.setCameraTexture(7);
        view.setTransform(GlUtil.IDENTITY_MATRIX, 0);
        // Given after the texture and transform, so the tiles are prepared with the camera's
        // 1280×720 size.
        grid.setCameraSize(1280, 720);

        // 8 rows of 3 cells (120 px a row here); 470 px of them in view from 300 down
        scroll.scrollTo(0, 300);
        // Nothing here draws a frame, so the tree's scroll listeners are notified directly to let
        // the view pick up the new offset.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        // Works out which tiles fall in the scrolled band and sets their matrices.
        view.prepare();

        List<PreviewItem> tiles = ReflectionHelpers.getField(view, "filterRenderers");
        List<Integer> drawn = new ArrayList<>();
        // A tile counts as drawn when the first element of its mvp matrix is non-zero; the tiles
        // left out of the band keep a zeroed matrix.
        for (int i = 0; i < tiles.size(); i++) {
            if (ReflectionHelpers.<float[]>getField(tiles.get(i), "mvpMatrix")[0] != 0) drawn.add(i);
        }
        // the first two rows lie above the band
        assertEquals(List.of(6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17), drawn);

        // each column's tiles lie under the grid's cells of that column
        GridView cells = grid.getView().findViewById(R.id.live_preview_grid_view);
        // With three tiles a row, rects 0 to 2 are the first row's columns and must share their
        // left edges with grid children 0 to 2.
        List<Rect> rects = ReflectionHelpers.getField(view, "tileRects");
        for (int c = 0; c < 3; c++) assertEquals(rects.get(c).left, cells.getChildAt(c).getLeft());
    }

    @Test
    public void narrowingTheSurfaceLaysTheTilesOutAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestStore.fresh(app);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VZMovieMakerService.class),
                Robolectric.buildService(VZMovieMakerService.class).create().get().onBind(null));
        // Same setup as the first test, with the record intent passed inline.
        AppCompatActivity screen = Robolectric.buildActivity(AAVideoEditingActivity.class, EditScreens.record()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LivePreviewFragment grid = (LivePreviewFragment) screen.getSupportFragmentManager().findFragmentById(R.id.right_pane);
        LivePreviewScrollableView view = grid.getView().findViewById(R.id.live_preview_view);
        SurfaceTexture surface = new SurfaceTexture(0);
        // The surface becomes available at the view's full size, which fills tileRects for that
        // width.
        view.onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
        List<Rect> rects = ReflectionHelpers.getField(view, "tileRects");
        // Before the resize the third column reaches past half the width, so the check after the
        // resize can fail if nothing is laid out again.
        assertTrue(rects.get(2).right > view.getWidth() / 2);

        // the surface loses half its width while its height stays: the three columns fit the new width
        view.onSurfaceTextureSizeChanged(surface, view.getWidth() / 2, view.getHeight());
        // The field is read again because the view may hold a new list after the resize.
        rects = ReflectionHelpers.getField(view, "tileRects");
        // view.getWidth() itself is unchanged, because only the surface texture's size was
        // reported as changed.
        assertTrue(rects.get(2).right <= view.getWidth() / 2);
    }
}
