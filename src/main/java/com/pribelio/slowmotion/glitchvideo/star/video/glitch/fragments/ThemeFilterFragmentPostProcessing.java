/*
 * Shows a horizontal list of theme filters, forwards filter and flavour selections to callbacks
 * set by the owner, and runs filter downloads through a TaskQueue. The adapter asks this fragment
 * whether an item is queued or active, and it starts and cancels downloads through it. The queue
 * reports start, progress, completion and failure back here, and each report refreshes the
 * matching adapter item. Progress values live in a map shared with the queue. Each view also
 * creates a Facebook share dialog, and activity results are forwarded to its callback manager.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.ThemeFilterAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.TaskQueue;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.Recorder;

import java.util.HashMap;

public class ThemeFilterFragmentPostProcessing extends Fragment implements ThemeFilterAdapter.ThemeFilterListener, TaskQueue.TaskQueueListener{
	private static final boolean VERBOSE = false;
	private static final String TAG = "ThemeFilterFragmentPostProcessing";
	private ThemeFilterAdapter mAdapter;
	private FilterGridFragment.CustomVideoFlavourCallback mCustomVideoFlavourCallback;
	private FlavourSelectionCallback mFlavourSelectionCallback;
	private RecyclerView mRecyclerView;
	private TaskQueue mDownloadHandler;
	/**
	 * Shared with the queue through setProgress; onUpdated reads the latest value stored for an
	 * identifier.
	 */
	private HashMap<Integer, Integer> mProgressList = new HashMap<>();
	/**
	 * Created in onCreateView, so onActivityResult relies on the view having been created first.
	 */
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	public ThemeFilterFragmentPostProcessing() {

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public void setmCustomVideoFlavourCallback(FilterGridFragment.CustomVideoFlavourCallback mCustomVideoFlavourCallback) {
		this.mCustomVideoFlavourCallback = mCustomVideoFlavourCallback;
	}

	public void setmFlavourSelectionCallback(FlavourSelectionCallback callback) {

		this.mFlavourSelectionCallback = callback;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate rather than with the view, so it outlives view recreation;
		// onDestroyView cancels all queued work.
		mDownloadHandler = new TaskQueue(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.theme_filter_layout_postediting, container, false);

		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				Log.d("facebook test", "onSuccess: " + result.getPostId());
			}

			@Override
			public void onCancel() {
				Log.d("facebook test", "onCancel: ");

			}

			@Override
			public void onError(FacebookException error) {
				Log.d("facebook test", "onError: ");

			}
		});

		setView(view);
		return view;
	}

	private void setView(View view) {
		mAdapter = new ThemeFilterAdapter(getActivity(), this);
		mDownloadHandler.setProgress(mProgressList);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.them_filter_recyclerview);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false) {
			@Override
			public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
				super.smoothScrollToPosition(recyclerView, state, position);
			}
		};

		mRecyclerView.setLayoutManager(linearLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	public void openThemeFilter() {
		// Refreshes the selection first, so the scroll goes to the current selected index.
		mAdapter.refreshSelection();
		mRecyclerView.scrollToPosition(mAdapter.getSelectedIndex());

	}

	public void update(StoreProduct storeProduct, boolean showIndicator) {
		mAdapter.setStoreProduct(storeProduct, showIndicator);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSelectingFlavour(HashMap<String, Object> filterData) {
		if (mFlavourSelectionCallback != null)
			mFlavourSelectionCallback.onSelectingFlavour(filterData);
	}

	public void onSelectingHiphop() {
		// The feed-mode link dialog opens only when the Facebook SDK reports it can show link
		// content.
		if(ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse("https://www.google.co.in"))
					.build();
			shareDialog.show(content, ShareDialog.Mode.FEED);
		}
	}

	@Override
	public void onFilterSelected(HashMap<String, Object> filterData) {
		if (mCustomVideoFlavourCallback != null) {
			mCustomVideoFlavourCallback.onSelectingCustomVideoFlavour(filterData);
		}
	}

	@Override
	public boolean isDownloading(final int identifier) {
		// True for an identifier anywhere in the queue, while isActiveDownload is true only for
		// the first one queued.
		return mDownloadHandler.isQueued(identifier);
	}

	@Override
	public boolean isActiveDownload(final int identifier) {
		return mDownloadHandler.isFirstQueued(identifier);
	}

	@Override
	public void onStartDownload(final Recorder download, final int identifier) {
		mDownloadHandler.enqueue(download, identifier);

	}

	@Override
	public void cancelDownload(final int identifier) {
		mDownloadHandler.stop(identifier);
	}

	@Override
	public void onStarted(final int identifier) {
		// Posted to the RecyclerView so the adapter update runs on the UI thread, starting
		// progress at 0.
		mRecyclerView.post(new Runnable() {
			@Override
			public void run() {
				mAdapter.updateProgress(0, identifier);
			}
		});
	}

	@Override
	public void onUpdated(int identifier) {
		mAdapter.updateProgress(mProgressList.get(identifier), identifier);
	}

	@Override
	public void onCompleted(int identifier) {
		// Rebinds the item found by identifier, so the adapter can redraw it in its finished
		// state.
		mAdapter.notifyItemChanged(mAdapter.positionOf(identifier));

	}

	@Override
	public void onFailed(int errorcode, int identifier) {
		// Error code -4 skips the toast, but the item is still rebound.
		if(errorcode != -4)
		Toast.makeText(getContext(), getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
		mAdapter.notifyItemChanged(mAdapter.positionOf(identifier));
	}


	@Override
	public void onDestroyView() {
		mDownloadHandler.cancelAll();
		super.onDestroyView();
	}

	public View getFilterView(final int position) {
		// Returns the thumbnail view of the holder currently bound at that adapter position.
		return ((ThemeFilterAdapter.FilterViewHolder)mRecyclerView.findViewHolderForAdapterPosition(position)).thumbnail;
	}

	public void scrollRecyclerView(final int index) {
		// Posted so the scroll runs after any pending layout pass.
		mRecyclerView.post(new Runnable() {
			@Override
			public void run() {
				mRecyclerView.scrollToPosition(index);
			}
		});

	}

	@Override
	public void onPlaybackPaused() {
		try {
			// Any exception, including one from an unset callback, is caught and printed rather
			// than rethrown.
			mFlavourSelectionCallback.onPlaybackPaused();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
