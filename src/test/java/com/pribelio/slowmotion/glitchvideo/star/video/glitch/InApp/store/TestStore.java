package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store;

import android.content.Context;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.billing.Purchase;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.HttpUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Queue;

/**
 * Test helpers: a fresh store facade, and the one way to make a purchase paid, by delivering it to
 * GateKeepClass as billing would. Receipts go to a local port where nothing listens until done()
 * puts the glitch.server setting back.
 */
public class TestStore {

    private static boolean serverSaved;
    private static String savedServer;

    public static GateKeepClass fresh(Context context) throws Exception {
        if (!serverSaved) {
            savedServer = System.getProperty("glitch.server");
            serverSaved = true;
        }
        System.setProperty("glitch.server", "http://127.0.0.1:9");
        clear(GateKeepClass.class);
        return GateKeepClass.getInstance(context);
    }

    /** After a test that called fresh: drops the singletons and restores glitch.server. */
    public static void done(Class<?>... singletons) throws Exception {
        clear(singletons);
        if (serverSaved) {
            if (savedServer == null) {
                System.clearProperty("glitch.server");
            } else {
                System.setProperty("glitch.server", savedServer);
            }
            serverSaved = false;
        }
    }

    /** Drops the singletons a test made, so later tests start from none. */
    public static void clear(Class<?>... singletons) throws Exception {
        for (Class<?> singleton : singletons) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Starts a local server that keeps each body posted to path in posted, and points glitch.server
     * at it; the caller stops it and clears the setting.
     */
    public static HttpServer postServer(String path, Queue<String> posted) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            posted.add(HttpUtils.readText(exchange.getRequestBody()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("glitch.server", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /** Pays for sku and waits until its receipt check has answered. */
    public static void pay(GateKeepClass gate, String sku) throws Exception {
        gate.onPurchased(new Purchase("subs", "{\"productId\":\"" + sku + "\"}"));
        StoreProduct product = gate.getProductForID(sku);
        for (int i = 0; i < 1200 && product != null && product.mValidationState == null; i++) {
            Thread.sleep(25);
        }
    }
}
