/*
 * Checks that ThumbnailLoader builds a local photo's thumbnail and fetches a picture over HTTP,
 * both off the calling thread. The first request for either returns null, and the callback given
 * to the constructor later receives the bitmap keyed by path or URL. Asking again afterwards
 * returns that same bitmap instance from the loader's cache. A local HttpServer serves a blue PNG,
 * and the photo is a red PNG in the files directory.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.TestMediaStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

/**
 * The grids' thumbnail loader: a photo's thumbnail is made in the background, handed to the
 * screen and kept for the next bind; a recommended video's picture is fetched from its URL.
 */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailLoaderTest {

    /**
     * Makes a 64×48 image filled with one colour and encodes it as PNG, which is lossless, so the
     * pixel checks see the exact colour again.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void photoAndServerThumbnailsAreDeliveredAndCached() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png(Color.RED));
        }
        byte[] served = png(Color.BLUE);
        System.clearProperty("glitch.server");
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/thumbs/v1.png", exchange -> {
            exchange.sendResponseHeaders(200, served.length);
            OutputStream out = exchange.getResponseBody();
            out.write(served);
            out.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/thumbs/v1.png";

        HashMap<String, Bitmap> received = new HashMap<>();
        // The callback records each bitmap under the path or URL it was made for and ignores the
        // size argument.
        ThumbnailLoader loader = new ThumbnailLoader((bitmap, path, size) -> received.put(path, bitmap));
        try {
            // Nothing is cached yet, so each first call returns null and the work is queued.
            assertNull(loader.getPhotoThumbnail(photo.getPath(), 7));
            assertNull(loader.getServerThumbnail(url));
            // Waits for both deliveries; the finally block stops the server even if the wait
            // fails.
            TestMediaStore.waitFor(() -> received.size() == 2);
        } finally {
            server.stop(0);
        }

        Bitmap thumb = received.get(photo.getPath());
        assertNotNull(thumb);
        assertEquals(Color.RED, thumb.getPixel(10, 10));
        // assertSame shows the second call returns the cached bitmap rather than decoding the file
        // again.
        assertSame(thumb, loader.getPhotoThumbnail(photo.getPath(), 7));
        Bitmap picture = received.get(url);
        assertEquals(Color.BLUE, picture.getPixel(10, 10));
        // The fetched picture is cached too, so its URL is not requested a second time for this
        // bind.
        assertSame(picture, loader.getServerThumbnail(url));
    }
}
