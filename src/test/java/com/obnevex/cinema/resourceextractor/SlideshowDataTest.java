/*
 * Runs the slideshow extractor into the app's files folder under Robolectric and checks the
 * extracted data through the settings parsers: the main slideshow file yields dimensions,
 * durations and themes, and one facts file per theme yields its music. Titles are tied to string
 * resources and identifiers to a fixed order, so edits to the bundled data or to the parsers fail
 * here.
 */
package com.obnevex.cinema.resourceextractor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.obnevex.cinema.moviesettings.VZMovieDimension;
import com.obnevex.cinema.moviesettings.VZMovieDuration;
import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.obnevex.cinemstar.apps.MovieDimensionParser;
import com.obnevex.cinemstar.apps.MovieDurationParser;
import com.obnevex.cinemstar.apps.ThemeMusicParser;
import com.obnevex.cinemstar.apps.ThemeParser;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlideshowDataTest {

    /**
     * The engine's data files, extracted as the movie-maker service does, give the lists its
     * parsers expect: the two aspect ratios the screens know, the three movie lengths under the
     * titles the summary screen compares with, and the five themes, each with its music.
     */
    @Test
    public void extractedDataFilesGiveTheSlideshowLists() throws IOException {
        // Robolectric's application gives a working Context with a files folder and the app's
        // string resources.
        Context context = RuntimeEnvironment.getApplication();
        SlideshowExtractor extractor = new SlideshowExtractor();
        // setup is called first, with the files folder as the extraction target.
        extractor.setup(context, context.getFilesDir().getPath());
        VZSlideshowDatabase db = extractor.extractDatabases(context);

        // mSlideShowDB is a file path; its whole text goes to each of the three parsers, which
        // each return a different list from it.
        VZMovieDimension[] dimensions = MovieDimensionParser.parseMovieDimensions(read(db.mSlideShowDB));
        assertEquals("kOutput4x3", dimensions[0].mIdentifier);
        assertEquals("4:3", dimensions[0].mTitle);
        assertEquals("kOutput3x4", dimensions[1].mIdentifier);

        VZMovieDuration[] durations = MovieDurationParser.parseMovieDurations(read(db.mSlideShowDB));
        // Durations are compared by title with the localised resource strings, in short, medium,
        // long order.
        assertArrayEquals(new String[]{context.getString(R.string.movie_length_short),
                        context.getString(R.string.movie_length_medium), context.getString(R.string.movie_length_long)},
                new String[]{durations[0].mTitle, durations[1].mTitle, durations[2].mTitle});

        VZTheme[] themes = ThemeParser.parseThemes(read(db.mSlideShowDB));
        // This order pairs each theme with its facts file by index, e.g. themes[1], Basic, reads
        // mClassicFactsDB.
        String[] facts = {db.mHappyFactsDB, db.mClassicFactsDB, db.mRomanceFactsDB, db.mPartyFactsDB, db.mHolidayFactsDB};
        assertEquals(facts.length, themes.length);
        for (int i = 0; i < themes.length; i++) {
            assertEquals(themes[i].getIdentifier(), themes[i].getTitle());
            VZThemeMusic[] music = ThemeMusicParser.parseThemeMusic(read(facts[i]));
            // The theme identifier is the assertion message, so a failure names the theme; only
            // the first music entry is checked to be free.
            assertNotNull(themes[i].getIdentifier(), music);
            assertFalse(music[0].isPaid());
        }
        assertArrayEquals(new String[]{"Happy", "Basic", "Romance", "Party", "Holiday"},
                new String[]{themes[0].getIdentifier(), themes[1].getIdentifier(), themes[2].getIdentifier(),
                        themes[3].getIdentifier(), themes[4].getIdentifier()});
    }

    /**
     * Reads the whole file as UTF-8; an IOException fails the test.
     */
    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
