package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

/**
 * The in-app web page as the home screen's community links open it when the social app is
 * missing: it loads key_url, and the page's native://close link closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest {

    /**
     * The anonymous request returns fixed answers for everything but getUrl, which parses the
     * string given.
     */
    private static WebResourceRequest link(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void loadsItsUrlAndClosesOnThePagesCloseLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class);
        intent.putExtra("key_url", "https://twitter.com/example_studio");
        CommunityActivity page = Robolectric.buildActivity(CommunityActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // getLastLoadedUrl holds what the screen passed to loadUrl on the WebView.
        assertEquals("https://twitter.com/example_studio", shadowOf(web).getLastLoadedUrl());

        // false leaves the WebView to load the link itself, so the screen must still be open
        // afterwards.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("https://twitter.com/other")));
        assertFalse(page.isFinishing());
        // true means the screen handled the link itself, which for this scheme finishes it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("native://close")));
        assertTrue(page.isFinishing());
    }
}
