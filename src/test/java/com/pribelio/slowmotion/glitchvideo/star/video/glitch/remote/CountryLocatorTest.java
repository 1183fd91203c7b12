/*
 * Serves a fixed location reply from an in-process HTTP server on a free local port and points
 * CountryLocator at it through the glitch.server system property. The locator is rebuilt after the
 * property is set, then polled until its country code is no longer empty.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.remote;

import static org.junit.Assert.assertEquals;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.TestStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * The country lookup asks the IP-location service named in CountryLocator; glitch.server sends the
 * request to a local server instead.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryLocatorTest {

    @Test
    public void theCountryCodeComesFromTheLocationService() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the property value.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/json/", exchange -> {
            byte[] body = "{\"status\":\"success\",\"countryCode\":\"IN\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        System.setProperty("glitch.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // Clearing the cached instance makes getInstance build a new locator that sees the
            // property just set.
            TestStore.clear(CountryLocator.class);
            CountryLocator locator = CountryLocator.getInstance();
            // The code is filled in after getInstance returns, so the loop waits up to 3000 × 10
            // ms, about 30 seconds, for it to become non-empty.
            for (int i = 0; i < 3000 && locator.getCountryCode().isEmpty(); i++)
                Thread.sleep(10);
            assertEquals("IN", locator.getCountryCode());
        } finally {
            // The property is removed and the server stopped in finally, so a failed assert
            // doesn't leave later tests pointed at a dead port.
            System.clearProperty("glitch.server");
            server.stop(0);
        }
    }
}
