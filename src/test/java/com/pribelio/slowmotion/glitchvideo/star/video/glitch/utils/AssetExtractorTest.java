/*
 * Runs AssetExtractor once over the app's files folder and checks the results. Two of the copies
 * are compared byte for byte with their raw resources, and two more are only checked to exist.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * At start-up (SplashScreenActivity) the bundled sound clips, Viztunes, theme tracks and the
 * default outro image are copied into the app's files folder, where the effect catalogue and the
 * music lists look for them.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetExtractorTest {

    /**
     * Reads a raw resource fully in 8 KB chunks, and read returns -1 at the end.
     */
    private static byte[] raw(Context context, int id) throws Exception {
        InputStream in = context.getResources().openRawResource(id);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @Test
    public void bundledMediaIsCopiedWhereTheAppReadsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The assertions follow straight after this call, so the extraction must be finished when
        // extractAssets returns.
        AssetExtractor.getInstance(context.getFilesDir().getAbsolutePath()).extractAssets();

        // The folder names are plain string suffixes appended to this base path.
        String base = AssetExtractor.getBasePath();
        assertArrayEquals(raw(context, R.raw.applause), Files.readAllBytes(new File(base + AssetExtractor.audioClipsDir, "applause.mp3").toPath()));
        // The Viztune path for "Dummy" must hold the bytes of dummy_track.
        assertArrayEquals(raw(context, R.raw.dummy_track), Files.readAllBytes(new File(AssetExtractor.getVizTunePath("Dummy")).toPath()));
        assertTrue(new File(base + AssetExtractor.themesDir, "haunted.mp3").isFile());
        assertTrue(new File(DisplayUtils.getDefaultOutroPath()).isFile());
    }
}
