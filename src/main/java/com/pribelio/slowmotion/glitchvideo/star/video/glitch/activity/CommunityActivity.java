/*
 * Shows a web page inside a WebViewFragment, using a URL, toolbar title, action bar choice and
 * fullscreen flag taken from intent extras. Key presses go to the fragment first.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.WebViewFragment;

public class CommunityActivity extends AppCompatActivity {

    public static final String IS_FULLSCREEN = "is_fullscreen";
    public static final String KEY_URL = "key_url";
    public static final String KEY_ACTION_BAR = "key_action_bar";
    public static final String TOOLBAR_TITLE = "toolbar_title";
    private WebViewFragment mWebViewFragment;
    private String mUrl;
    private String mToolbarText;
    private boolean isFullScreen = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before setContentView because requestWindowFeature must be called before
        // content is set.
        validateIntent();

        try {
            if (isFullScreen) {
                // Fullscreen hides the title and sets the window flag; any exception from this
                // step is swallowed.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {

        }
        setContentView(R.layout.activity_whatsnew);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The fragment is configured before the transaction commits, and a new one is created on
        // every onCreate.
        mWebViewFragment = new WebViewFragment();
        mWebViewFragment.setmToolbarTitle(mToolbarText);
        mWebViewFragment.setUrl(mUrl);
        mWebViewFragment.enableActionBar(getIntent().getBooleanExtra(KEY_ACTION_BAR, false));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.webview_holder, mWebViewFragment);
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets the key first; only keys it does not consume get the default handling.
        if (mWebViewFragment.onKeyDown(keyCode, event))
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    private void validateIntent() {
        Bundle b = getIntent().getExtras();
        // With no extras, the URL and title stay null and fullscreen stays false.
        if (b != null) {
            mUrl = b.getString(KEY_URL);
            isFullScreen = b.getBoolean(IS_FULLSCREEN);
            mToolbarText = b.getString(TOOLBAR_TITLE);
        }
    }
}
