/*
 * Shows a web page and a permission-denied panel in the same layout, and only one of the two is
 * visible at a time. onCreateView inflates the layout, sets up the WebView and wires the panel's
 * buttons. setWebClient must be called before the view is created, because loadExploreView reads
 * the stored client at that point. After creation, loadPermissionDenyFragment and loadWebView
 * switch between the panel and the page. The flag they share decides whether the panel's button
 * asks for permissions in the app or opens the system settings page for this app.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAMainActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.OrientationUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.PermissionUtils;

import java.lang.ref.WeakReference;

public class ExploreTabFragment extends Fragment {
    private static final String TAG = "ExploreTabFragment";
    private WebView mExploreView;
    private FrameLayout mPermissionLayout;
    private View.OnClickListener mOnClickListener = null;
    /**
     * Held weakly, so this fragment does not keep the client alive. If the client has been
     * collected, get() returns null and the WebView gets no custom client; if setWebClient was
     * never called, setWebViewClient hits a NullPointerException that is caught.
     */
    private WeakReference<WebViewClient> mWebClient;
    /**
     * Starts as true, so the button requests permissions in the app until
     * loadPermissionDenyFragment(false) switches it to the settings page.
     */
    private boolean mToShowPermissionWindow = true;
    private TextView mExitVizmato;
    private TextView permissionDescription;
    private TextView permissionTurnOn;

    public void setVisibility(int visibility) {
        this.mExploreView.setVisibility(visibility);
    }

    /**
     * The string goes straight to loadUrl, so a javascript: URL runs in the current page. Any
     * exception is swallowed, including a null WebView before onCreateView.
     */
    public void runScript(String script) {
        try {
            this.mExploreView.loadUrl(script);
        } catch (Exception e) {

        }
    }


    public void reload(String url) {
        try {
            // Passing true also deletes the disk cache, not just memory, so the next load fetches
            // everything again.
            this.mExploreView.clearCache(true);
            this.mExploreView.loadUrl(url);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public void setWebClient(WebViewClient webClient) {
        this.mWebClient = new WeakReference<WebViewClient>(webClient);
    }

    private void initPermissionDenyLayout(View view) {
        TextView permissionTitle = (TextView) view.findViewById(R.id.permission_title);
        permissionDescription = (TextView) view.findViewById(R.id.permission_description);
        permissionTurnOn = (TextView) view.findViewById(R.id.permission_turn_on);
        permissionTurnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read on each click, so a later loadPermissionDenyFragment call
                // changes what the button does without rewiring it.
                if (mToShowPermissionWindow)
                    requestPermission();
                else
                    goToSettingsPermission();
            }
        });
        // Posted to the view's queue, so the label reflects the flag as it stands when the
        // runnable runs rather than when the layout is built.
        permissionTurnOn.post(new Runnable() {
            @Override
            public void run() {
                if (!mToShowPermissionWindow)
                    permissionTurnOn.setText(R.string.app_settings);
            }
        });
        mExitVizmato = (TextView) view.findViewById(R.id.exit_vizmato);
        mExitVizmato.setTypeface(AADazzleApplication.getAppTypeface());
        mExitVizmato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitVizmato();
            }
        });
        permissionTitle.setTypeface(AADazzleApplication.getAppTypeface());
        permissionDescription.setTypeface(AADazzleApplication.getAppTypeface());
        permissionTurnOn.setTypeface(AADazzleApplication.getAppTypeface());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explore, container, false);
        // Rotates the whole inflated layout about its vertical axis by whatever OrientationUtils
        // returns.
        view.setRotationY(OrientationUtils.getRotationDegrees());
        this.mExploreView = (WebView) view.findViewById(R.id.explore_web_view);
        this.mPermissionLayout = (FrameLayout) view.findViewById(R.id.permission_layout);
        // Must run after mExploreView is assigned, because it configures that view.
        loadExploreView();
        initPermissionDenyLayout(view);
        return view;
    }

    private void exitVizmato() {
        Intent i = new Intent(getActivity().getApplicationContext(), AAMainActivity.class);
        // With CLEAR_TOP, any activities above an existing AAMainActivity in the task are
        // finished, instead of stacking a new copy on top.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AADazzleApplication.setExitStatus(true);
        startActivity(i);
    }

    private void goToSettingsPermission() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a package: URI for this app, so the settings screen opens on this app's details
        // page.
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onDestroy() {
        try {
            // Destroyed before super.onDestroy. The NullPointerException is caught for the case
            // where onCreateView never ran and the WebView is null.
            this.mExploreView.destroy();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void loadExploreView() {
        setWebViewClient();
        WebSettings mWebSettings = this.mExploreView.getSettings();
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setLoadWithOverviewMode(true);
        // Combined with clearCache in reload, this makes every page load go to the network.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.setDomStorageEnabled(true);
        this.mExploreView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.mExploreView.setScrollbarFadingEnabled(true);
        this.mExploreView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private void setWebViewClient() {
        try {
            this.mExploreView.setWebViewClient(this.mWebClient.get());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void requestPermission() {
        PermissionUtils.requestPermissionsIfNeeded(this.getActivity(), new String[]{}, 15);
    }

    /**
     * Needs the view to exist: unlike loadWebView, it does not null-check the panel's TextViews or
     * layouts. Passing false also swaps the text to the nag message and the settings label.
     */
    public void loadPermissionDenyFragment(boolean toShowPermissionWindow) {
        this.mToShowPermissionWindow = toShowPermissionWindow;
        if (!mToShowPermissionWindow) {
            permissionDescription.setText(R.string.explore_permission_nag);
            permissionTurnOn.setText(R.string.app_settings);
        }
        this.mPermissionLayout.setVisibility(View.VISIBLE);
        this.mExploreView.setVisibility(View.GONE);
    }

    public void loadWebView() {
        // Null checks let this be called before onCreateView without failing; in that case it does
        // nothing.
        if (mPermissionLayout != null)
            this.mPermissionLayout.setVisibility(View.GONE);
        if (mExploreView != null)
            this.mExploreView.setVisibility(View.VISIBLE);
    }
}
