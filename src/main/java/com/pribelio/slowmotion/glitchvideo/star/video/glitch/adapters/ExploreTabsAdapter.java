/*
 * Serves exactly three pager pages, each an ExploreTabFragment created once in the constructor and
 * returned again on every getItem call. The web client is held weakly and is pushed into every tab
 * at construction, on setWebClient, and again on the tab that getItem hands to the pager. Reload
 * and visibility changes go to all three tabs. Script running, the permission-denied view and web
 * view loading go only to the third tab.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.webkit.WebViewClient;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.ExploreTabFragment;

import java.lang.ref.WeakReference;

public class ExploreTabsAdapter extends FragmentStatePagerAdapter {
	private static final String logTag = "ExploreTabsAdapter";
	private ExploreTabFragment firstTab;
	private ExploreTabFragment secondTab;
	private ExploreTabFragment thirdTab;

	/**
	 * Weak, so the adapter does not keep the client alive. Once the client is collected, getItem
	 * passes null to the tab it returns.
	 */
	private WeakReference<WebViewClient> webClientRef;

	public ExploreTabsAdapter(final FragmentManager fm, final WebViewClient client) {
        super(fm);

		this.webClientRef = new WeakReference<WebViewClient>(client);

		this.firstTab = new ExploreTabFragment();
		this.secondTab = new ExploreTabFragment();
        this.thirdTab = new ExploreTabFragment();
		this.firstTab.setWebClient(client);
		this.secondTab.setWebClient(client);
		this.thirdTab.setWebClient(client);
    }

	public void setWebClient(final WebViewClient client) {
		this.webClientRef = new WeakReference<WebViewClient>(client);

		try {
			this.firstTab.setWebClient(client);
			this.secondTab.setWebClient(client);
			this.thirdTab.setWebClient(client);
		} catch(NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	/**
	 * A null URL leaves that tab as it is, so callers can reload any subset of the three tabs.
	 */
	public void reloadTabs(final String firstUrl, final String secondUrl, final String thirdUrl) {
		try {
			if (firstUrl != null) {
				this.firstTab.reload(firstUrl);
			}

			if (secondUrl != null) {
				this.secondTab.reload(secondUrl);
			}

			if (thirdUrl != null) {
				this.thirdTab.reload(thirdUrl);
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	public void setVisibility(final int visibility) {
		try {
			this.firstTab.setVisibility(visibility);
			this.secondTab.setVisibility(visibility);
			this.thirdTab.setVisibility(visibility);
		} catch(NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	public void runScript(final String script) {
		this.thirdTab.runScript(script);
	}

    @Override
    public Fragment getItem(final int position) {
		Log.d(logTag, "getItem: " + position);

        // Positions outside 0 to 2 return null. getCount keeps the pager inside that range.
        switch (position) {
			case 0:
				this.firstTab.setWebClient(this.webClientRef.get());
				return this.firstTab;
			case 1:
				this.secondTab.setWebClient(this.webClientRef.get());
				return this.secondTab;
			case 2:
				this.thirdTab.setWebClient(this.webClientRef.get());
				return this.thirdTab;
			default:
				return null;
		}
    }

	public void showPermissionDenied(final boolean isShow) {
		this.thirdTab.loadPermissionDenyFragment(isShow);
	}

	public void loadWebView() {
		this.thirdTab.loadWebView();
	}

	@Override
    public int getCount() {
		// Must match the three cases handled in getItem.
		return 3;
    }
}
