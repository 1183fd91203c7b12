/*
 * Checks that tags served over HTTP reach the tag panel and that picking stops at four. The test
 * starts an HttpServer on a free local port and points the "glitch.server" system property at it.
 * It then runs TagFetchTask to completion and drains the main looper before building a bare screen
 * of views for TagPanel. Every tag is clicked, then one picked tag is removed through its close
 * button and the fifth tag is clicked into the freed place. stopServer clears the property and
 * stops the server that the test itself created.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tags;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.TagFetchTask;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The upload tags picker, set up as the upload screen sets it up: the tags fetched from the feed
 * server (here a local one), laid out in rows; at most four can be picked, and removing one from
 * the picked row frees a place again.
 */
@RunWith(RobolectricTestRunner.class)
public class TagPanelTest {
    private HttpServer server;

    @After
    public void stopServer() {
        // Clearing the property keeps any later test from aiming its fetch at a server that is
        // about to stop.
        System.clearProperty("glitch.server");
        server.stop(0);
    }

    @Test
    public void fetchedTagsArePickedUpToFour() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feed/gettags.php", exchange -> {
            // Five tags with ids 11 to 15, in the order the assertions rely on: "Funny" comes
            // first, and index 4 is "Pets" with id 15.
            byte[] body = ("[{\"id\":11,\"name\":\"Funny\"},{\"id\":12,\"name\":\"Music\"},{\"id\":13,\"name\":\"Dance\"},"
                    + "{\"id\":14,\"name\":\"Travel\"},{\"id\":15,\"name\":\"Pets\"}]").getBytes(StandardCharsets.UTF_8);
            // The declared length equals the byte count, so the client reads exactly the JSON
            // body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Set before the task runs, so the fetch goes to the local server.
        System.setProperty("glitch.server", "http://127.0.0.1:" + server.getAddress().getPort());
        TagFetchTask fetch = new TagFetchTask();
        fetch.execute();
        // get waits up to 10 seconds for the background work, and the idle on the next line runs
        // whatever that work posted to the main thread.
        fetch.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout pool = new LinearLayout(activity);
        pool.setOrientation(LinearLayout.VERTICAL);
        RecyclerView picked = new RecyclerView(activity);
        View full = new View(activity);
        EditText input = new EditText(activity);
        TextView fullLabel = new TextView(activity);
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        // The picked list gets a fixed height of 100 px so it has room to lay out its children
        // later.
        screen.addView(picked, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
        screen.addView(pool);
        activity.setContentView(screen);
        shadowOf(Looper.getMainLooper()).idle();
        TagPanel panel = new TagPanel(activity, picked, full, input, fullLabel);
        // buildTags fills the pool with horizontal rows of tag TextViews, and the loop below reads
        // them back in that shape.
        panel.buildTags(activity, pool);
        shadowOf(Looper.getMainLooper()).idle();

        List<TextView> tags = new ArrayList<>();
        // Rows and their children are flattened in order, so list indexes follow the server's
        // order.
        for (int row = 0; row < pool.getChildCount(); row++) {
            LinearLayout line = (LinearLayout) pool.getChildAt(row);
            for (int i = 0; i < line.getChildCount(); i++) tags.add((TextView) line.getChildAt(i));
        }
        assertEquals("Funny", tags.get(0).getText().toString());
        assertEquals(5, tags.size());
        // Of the five clicks, only the first four are picked (ids 11 to 14), and the full
        // indicator turns visible.
        for (TextView tag : tags) tag.performClick();
        assertArrayEquals(new int[]{11, 12, 13, 14}, panel.getSelectedTagIds());
        assertEquals(View.VISIBLE, full.getVisibility());

        shadowOf(Looper.getMainLooper()).idle();
        // A RecyclerView creates its child views only after it is measured and laid out, so
        // getChildAt(1) needs these two calls.
        picked.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        picked.layout(0, 0, 1000, 100);
        // Child 1 is the second picked tag, id 12, and its close button drops it from the
        // selection.
        picked.getChildAt(1).findViewById(R.id.close_selection).performClick();
        // With id 12 gone there is a free place, so "Pets" (id 15) is added at the end, which
        // gives 11, 13, 14, 15.
        tags.get(4).performClick();
        assertArrayEquals(new int[]{11, 13, 14, 15}, panel.getSelectedTagIds());
    }
}
