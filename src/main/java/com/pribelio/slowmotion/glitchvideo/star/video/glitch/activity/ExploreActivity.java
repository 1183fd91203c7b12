package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebViewClient;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.HttpUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.ExploreTabsAdapter;

/**
 * The explore feed: three web tabs of the community's videos (ExploreTabsAdapter), opened from the
 * home screen's explore button, an offer's deep link and the explore pushes. A push picks the tab
 * ("key_tab_id": 1 trending, 2 featured) and may name a video ("key_media_id"), which the picked
 * tab opens.
 */
public class ExploreActivity extends AppCompatActivity {

    /**
     * Result extra holding the user's YouTube channel id, read by AADataPrivacyActivity.
     */
    public static final String REQUEST_CHANNEL_ID = "request_channel_id";

    private static final String FEED_URL = "https://android.videoapp.example/feed/explore.php?tab=";

    // The adapter and its tabs hold the client weakly, so the screen keeps it.
    private final WebViewClient mWebClient = new WebViewClient();
    private ExploreTabsAdapter mTabsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore);
        final int tab = getIntent().getIntExtra("key_tab_id", 0);
        final String mediaId = getIntent().getStringExtra("key_media_id");

        mTabsAdapter = new ExploreTabsAdapter(getSupportFragmentManager(), mWebClient);
        ViewPager pager = (ViewPager) findViewById(R.id.explore_pager);
        pager.setOffscreenPageLimit(mTabsAdapter.getCount() - 1);
        pager.setAdapter(mTabsAdapter);
        pager.setCurrentItem(tab);
        // The tabs' web views exist once the pager has laid its pages out.
        pager.post(new Runnable() {
            @Override
            public void run() {
                mTabsAdapter.reloadTabs(tabUrl(0, tab, mediaId), tabUrl(1, tab, mediaId), tabUrl(2, tab, mediaId));
            }
        });
    }

    private static String tabUrl(int index, int selectedTab, String mediaId) {
        String url = FEED_URL + index;
        if (index == selectedTab && mediaId != null)
            url += "&video_id=" + Uri.encode(mediaId);
        return HttpUtils.resolve(url);
    }
}
