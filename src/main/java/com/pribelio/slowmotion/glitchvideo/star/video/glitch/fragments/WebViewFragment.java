package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.device.DeviceInfo;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.feed.UrlUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewFragment extends Fragment {

    private static final String TAG = WebViewFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;

    /**
     * Time in milliseconds a load may take before TimeoutTask fires: 35000 ms, i.e. 35 seconds.
     */
    private static final int PAGE_LOAD_TIMEOUT = 35000;

    private WebView mWebView;
    private RelativeLayout mActionBar;
    private TextView mToolbarTitle;
    private CustomWebClient mCustomWebClient;

    /**
     * Read only in onCreateView and onPageLoaded, so enableActionBar must be called before the
     * view is created to take effect; mActionBar stays null unless the flag was true then.
     */
    private boolean mHasActionBar;

    private String mToolbarText;
    /**
     * Set on the first showNetworkError call and never cleared, so later errors or timeouts in
     * this instance show no further dialog.
     */
    private boolean isNoNetworkAlertShown;
    /**
     * Non-null only while a load is being watched; setupTimeout and stopTimeoutMonitor keep at
     * most one Timer alive at a time.
     */
    private Timer mTimeOutMonitor;
    private String mUrl;

    /**
     * Stores the URL; reloadWebView does nothing until the WebView exists, so an early call only
     * records the URL for onCreateView to load.
     */
    public void setUrl(String url) {
        this.mUrl = url;
        reloadWebView(); // setUrl could be called after onCreate()
    }

    public void setmToolbarTitle(String title) {
        mToolbarText = title;
    }

    public void enableActionBar(boolean has) {
        mHasActionBar = has;
    }

    /**
     * Returns true after stepping back in the WebView's history, or false when there is no earlier
     * page, leaving the key to the caller.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent,
                             @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.webview_fragment, parent, false);
        if (mHasActionBar) {

            mActionBar = root.findViewById(R.id.web_view_action_bar);
            root.findViewById(R.id.back_button_web_view).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishActivity();
                        }
                    });
            mActionBar.setVisibility(View.VISIBLE);
        }
        mWebView = root.findViewById(R.id.web_view);
        mToolbarTitle = root.findViewById(R.id.toolbar_title);

        // The title view is filled whether or not the action bar is shown.
        mToolbarTitle.setTypeface(AADazzleApplication.getLibraryTypeface());
        mToolbarTitle.setText(mToolbarText);
        RelativeLayout progressLay = root.findViewById(R.id.webview_progress_layout);
        ProgressBar loadingWebViewProgressBar = root.findViewById(R.id.webview_progress_bar);

        // The client calls these on WebView events: URL overrides go to onNativeMethodInvoked,
        // load errors to onNetworkError, and a finished page to onStopTimeoutMonitor and, after
        // the overlay delay, onPageLoaded.
        mCustomWebClient = new CustomWebClient(new CustomWebClient.INativeInterface() {
            @Override
            public boolean onNativeMethodInvoked(String method) {

                if (method.equalsIgnoreCase("native://close")) {
                    finishActivity();
                    return true;
                }

                if (method.startsWith("native://writeToUs")) {

                    // The link's query supplies the category and FAQ id; a key absent from the map
                    // yields null, which StringBuilder appends as the text "null".
                    HashMap<String, String> params = UrlUtils.parseQueryParams(method);
                    handleWriteToUs(params.get("category"), params.get("faqId"));
                    return true;
                }

                // Any other URL, including ordinary web links, falls through to the default
                // WebViewClient handling.
                return false;
            }

            @Override
            public void onNetworkError() {
                WebViewFragment.this.showNetworkError();
            }

            @Override
            public void onPageLoaded() {
                // mActionBar is assigned only when this flag was set during onCreateView, and the
                // same flag guards its use here.
                if (WebViewFragment.this.mHasActionBar) {
                    WebViewFragment.this.mActionBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStopTimeoutMonitor() {
                stopTimeoutMonitor();
            }
        }, progressLay, loadingWebViewProgressBar);
        mWebView.setWebViewClient(mCustomWebClient);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Pages are always fetched from the network rather than from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Together these lay out the page at its declared viewport width and zoom out so it fits
        // the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // With no connection the dialog is shown at once, and neither the load nor the timer is
        // started.
        if (!GlitchStarUtils.isNetworkConnected(getActivity())) {
            showNetworkError();
            return root;
        }
        reloadWebView();
        return root;
    }

    @Override
    public void onStop() {
        // Cancels a pending timeout so it cannot fire and raise a dialog after the fragment has
        // stopped.
        stopTimeoutMonitor();
        super.onStop();
    }

    /**
     * Cancels any earlier Timer before scheduling a fresh one-shot task, so repeated reloads leave
     * only the latest countdown running.
     */
    private void setupTimeout() {
        Log.i(TAG, "setupTimeout: ");
        stopTimeoutMonitor();

        mTimeOutMonitor = new Timer();
        mTimeOutMonitor.schedule(new WebViewFragment.TimeoutTask(), PAGE_LOAD_TIMEOUT);
    }

    /**
     * Runs on the Timer's own thread, so it posts its work to the UI thread before touching views.
     * It runs only if no page finished within 35 seconds of the last setupTimeout call.
     */
    private class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.setVisibility(View.INVISIBLE);
                    }
                    showNetworkError();
                }
            });
        }
    }

    /**
     * Does nothing when no Timer is armed; otherwise it cancels the Timer and clears the field, so
     * a second call is a no-op.
     */
    private void stopTimeoutMonitor() {
        if (mTimeOutMonitor != null) {
            Log.d(TAG, "stopTimeoutMonitor: ");
            mTimeOutMonitor.cancel();
            mTimeOutMonitor = null;
        }
    }

    /**
     * Finishes the host activity and replaces its exit animation with a fade.
     */
    private void finishActivity() {
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Builds a feedback email whose body holds a fixed one-line prompt, the device details, and
     * the category and FAQ id from the page link, with dashed lines between the blocks. It lists
     * activities that accept ACTION_SEND for any type and targets one whose package name contains
     * "android.gm". The loop does not stop at a match, so the last matching entry wins.
     */
    private void handleWriteToUs(String category, String faqId) {

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        PackageManager packageManager = getActivity().getPackageManager();
        Intent generalEmailIntent = new Intent(android.content.Intent.ACTION_SEND);
        generalEmailIntent.setType("*/*");
        List<ResolveInfo> resolvedInfoList = packageManager.queryIntentActivities(generalEmailIntent, 0);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getResources().getString(R.string.feedback_one_liner))
                .append("\n\n")
                .append("---------------------------------");
        stringBuilder.append(DeviceInfo.getDeviceInfo(getActivity()));
        stringBuilder.append("\n\n")
                .append("Category : ").append(category).append("\n")
                .append("FAQ Id : ").append(faqId)
                .append("\n").append("---------------------------------")
                .append("\n\n\n");

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{"feedback@support.example"});
        // Email-message MIME type, used when the system resolves handlers for this intent.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.write_to_us_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
        for (int i = 0; i < resolvedInfoList.size(); i++) {

            ResolveInfo resolvedInfo = resolvedInfoList.get(i);
            if (resolvedInfo.activityInfo.packageName.contains("android.gm")) {
                emailIntent.setComponent(new ComponentName(
                        resolvedInfo.activityInfo.packageName, resolvedInfo.activityInfo.name));
                emailIntent.setAction(Intent.ACTION_SEND);
            }
        }
        // getComponent stays null unless the loop above picked a target, in which case the system
        // chooser is shown instead.
        if (emailIntent.getComponent() == null) {
            startActivity(Intent.createChooser(emailIntent, null));
        } else {
            startActivity(emailIntent);
        }

    }

    /**
     * Acts only when both a URL and the WebView exist, so it is a no-op before onCreateView. The
     * timer is armed before loadUrl so the countdown covers the whole load.
     */
    private void reloadWebView() {
        if (mUrl != null && mWebView != null) {
            setupTimeout();
            mWebView.loadUrl(mUrl);
            mCustomWebClient.showProgressBar();
        }
    }

    /**
     * Routes clicked URLs to the native handler, shows the progress overlay on errors, and hides
     * it shortly after a successful page finish.
     */
    static class CustomWebClient extends WebViewClient {
        interface INativeInterface {
            boolean onNativeMethodInvoked(String method);

            void onPageLoaded();

            void onNetworkError();

            void onStopTimeoutMonitor();
        }

        /**
         * Milliseconds between onPageFinished and hiding the overlay.
         */
        private static final long PAGE_LOAD_DELAY = 200;
        private INativeInterface mNativeInterface;
        private RelativeLayout mProgressLayout;
        /**
         * Set by the first error or the first finished page and never reset. The delayed hide and
         * onPageLoaded therefore run at most once per client, and not at all once an error has
         * been seen.
         */
        private boolean isVisible;
        private ProgressBar mProgressBar;

        CustomWebClient(INativeInterface nativeInterface, RelativeLayout progressLayout, ProgressBar progressbar) {
            mNativeInterface = nativeInterface;
            mProgressLayout = progressLayout;
            mProgressBar = progressbar;
        }

        void hideProgressBar() {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Needs the non-null progress bar passed to the constructor.
         */
        void showProgressBar() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // On API 24 and later the request overload has already offered the URL to the native
            // handler, and this check keeps the same URL from being handled a second time here.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                if (handleOverrideUrl(url)) {
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (handleOverrideUrl(request.getUrl().toString())) {
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        private boolean handleOverrideUrl(String url) {
            if (mNativeInterface != null) {
                return mNativeInterface.onNativeMethodInvoked(url);
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Setting the flag here stops onPageFinished from scheduling the hide, so the overlay
            // stays up behind the no-network dialog.
            isVisible = true;
            mProgressLayout.setVisibility(View.VISIBLE);
            if (mNativeInterface != null) {
                mNativeInterface.onNetworkError();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mNativeInterface != null) {
                // Every finished page, even one that follows an error, cancels the pending
                // timeout.
                mNativeInterface.onStopTimeoutMonitor();
            }

            super.onPageFinished(view, url);

            // Hide the progress overlay after a short delay unless an error was shown.
            if (!isVisible) {
                isVisible = true;
                mProgressLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressLayout.setVisibility(View.GONE);
                        hideProgressBar();
                        if (mNativeInterface != null) {
                            mNativeInterface.onPageLoaded();
                        }
                    }

                }, PAGE_LOAD_DELAY);
            } else {
                // Covers later pages and the error case: only the spinner is hidden, and the
                // overlay is left as it is.
                hideProgressBar();
            }
        }
    }

    /**
     * Its positive button finishes the activity. The catches cover an activity window that is gone
     * or a fragment no longer attached; then no dialog appears, but the flag stays set.
     */
    void showNetworkError() {
        if (isNoNetworkAlertShown) {
            return;
        }
        try {
            isNoNetworkAlertShown = true;
            DialogUtils.showNoNetworkDialog(getActivity(),
                    getResources().getString(R.string.no_internet_connection),
                    getResources().getString(R.string.no_internet_connection_des),
                    -1,
                    new DialogUtils.PositiveClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onPositiveClicked() {
                            finishActivity();
                        }
                    });
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
