/*
 * Starts two VZMovieMakerService instances through Robolectric's service controller to check that
 * state saved on low memory carries over into a fresh instance. The first instance chooses the
 * Romance theme and an edit type, then receives TRIM_MEMORY_RUNNING_LOW. The second instance has
 * no edit until restoreState is called.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;

import com.obnevex.cinema.moviesettings.VZTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VZMovieMakerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * create followed by startCommand(0, 1) runs onCreate, then onStartCommand with no flags and
     * start id 1.
     */
    private VZMovieMakerService start() {
        return Robolectric.buildService(VZMovieMakerService.class, new Intent(app, VZMovieMakerService.class))
                .create().startCommand(0, 1).get();
    }

    /**
     * The service saves the movie being edited when memory runs short; after the process is gone,
     * a new service brings back the theme, its soundtracks and the edit in progress.
     */
    @Test
    public void aNewServiceRestoresTheSavedMovie() throws Exception {
        VZMovieMakerService first = start();
        first.startMovieCreation(app, true);
        // The theme at index 2 must be Romance, and the assert guards that ordering.
        VZTheme romance = first.getAvailableThemes()[2];
        assertEquals("Romance", romance.getIdentifier());
        first.setTheme(romance);
        first.setEditType(1);
        // This trim level is what makes the first service save its state for the second to read.
        first.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);

        VZMovieMakerService second = start();
        assertFalse(second.isEditInProgress());
        second.restoreState(app);
        assertTrue(second.isEditInProgress());
        assertEquals("Romance", second.getMovieTheme().getIdentifier());
        // The restored theme's first soundtrack must be romance_1, which shows the music list
        // comes back along with the theme.
        assertEquals("romance_1", second.getThemeMusicList()[0].getIdentifier());
        second.stopMovieService();
    }
}
