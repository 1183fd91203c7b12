/*
 * Shows a subscription trial offer, starts the store purchase for the product that matches the
 * user's country, and reports the outcome to the hosting activity. When the view is created, the
 * fragment refreshes the country data and waits for its listener. The listener delivers a map of
 * product IDs to country codes, and the fragment then sets up the store singleton, registers
 * itself as the callback and fetches product info. When the fetch completes, the progress bar is
 * hidden and the price text is built from the country-matched product. A tap on the trial button
 * purchases that same product, and onPurchase refreshes the button and notifies the listener at
 * most once.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam.SubscriptionOffers;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAMakeMovieActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AASlideshowActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.CommunityActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.LibraryActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.UrlUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.remote.CountryLocator;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SlideshowProTrialFragment extends Fragment implements View.OnClickListener, StoreHelper.IUIStoreCallback {

	private ProgressBar mProgressBar;
	/**
	 * Assigned only when the host is one of three activity types, so it stays null under any other
	 * host, and every use checks for null first.
	 */
	private IButtonActionListener listener;
	private TextView mSubscriptionTerms, mStartTrialText, mPriceText;
	private RelativeLayout mStartTrial;
	/**
	 * Makes sure onStartTrial reaches the listener at most once per fragment instance, even if
	 * onPurchase runs more than once.
	 */
	private boolean mIsTrialStarted = false;
	private final static String SOURCE = "Summary Screen";
	/**
	 * One-shot flag: once set, later trial purchases skip the analytics branch.
	 */
	private boolean isStartFreeTrialAnalyticsSent = false;
	/**
	 * Set by purchaseItem just before a purchase starts, and cleared by onFailed only for error
	 * code -1005.
	 */
	private StoreProduct mActiveProduct;
	/**
	 * Maps a product ID to the country codes it is offered in. It stays empty until country data
	 * arrives, and while it is empty both lookups keep the hard-coded default product ID.
	 */
	private HashMap<String, ArrayList<String>> mTrialProductMap = new HashMap<>();

	@Override
	public void onAttach(Context context) {
		// If the host is any other context, no listener is set, so the close tap and purchase
		// callbacks skip notifying.
		if(context instanceof AAMakeMovieActivity || context instanceof AASlideshowActivity || context instanceof LibraryActivity)
			listener = (IButtonActionListener) context;
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_slideshow_pro_purchase, container, false);
		setupViews(view);
		CountryLocator.getInstance().refresh();
		CountryLocator.getInstance().setListener(new CountryLocator.DataReadyListener() {
			@Override
			public void onDataReady(HashMap<String, ArrayList<String>>productSubscribe) {
				// The data can arrive after the fragment is detached, and fetchStoreInfo needs
				// getActivity(), so late results are dropped.
				if (!isAdded()) return;
				mTrialProductMap = productSubscribe;
				fetchStoreInfo();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		CountryLocator.getInstance().refresh();
		// Registers this fragment again as the store callback on every resume, in addition to the
		// registration made in fetchStoreInfo.
		GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
		super.onResume();
	}

	private void setupViews(View view) {

		Typeface font = AADazzleApplication.getAllerRegularTypeface();
		mPriceText = ((TextView) view.findViewById(R.id.priceText));
		mPriceText.setTypeface(font);
		ImageButton closeBnt = (ImageButton) view.findViewById(R.id.close);
		closeBnt.setOnClickListener(this);

		mProgressBar = (ProgressBar) view.findViewById(R.id.summary_progressBar);
		mStartTrial = (RelativeLayout) view.findViewById(R.id.trialButton);
		mStartTrialText = (TextView) view.findViewById(R.id.start_trial_text);
		mStartTrialText.setTypeface(font);
		mStartTrial.setOnClickListener(this);
		// Must run after mStartTrial and mStartTrialText are found, because it sets the
		// background, enabled state and text of both.
		updateTrialButtonProperties();

		mSubscriptionTerms = (TextView) view.findViewById(R.id.subscriptionTerms);
		mSubscriptionTerms.setTypeface(font);
		updateSubscriptionTermsProperties();

		TextView proFeature1 = (TextView) view.findViewById(R.id.proFeature1);
		TextView proFeature2 = (TextView) view.findViewById(R.id.proFeature2);

		// Each feature line gets its matching bold phrase from resources, so only that phrase is
		// styled.
		proFeature1.setText(updateProFeatureTextProperties(getResources().getString(R.string.cell13), getResources().getString(R.string.cell13_bold)));
		proFeature2.setText(updateProFeatureTextProperties(getResources().getString(R.string.cell23),getResources().getString(R.string.cell23_bold)));
		TextView mProLabel = (TextView)view.findViewById(R.id.pro_label);
		mProLabel.setTypeface(AADazzleApplication.getAllerBoldTypeface());
	}

	/**
	 * set bold font to sentences from strings config file
	 */
	private SpannableStringBuilder updateProFeatureTextProperties(String str, String termsString){
		int startIndexOfPageLink;
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);
		try{
			// The span starts at the index returned here and ends after the phrase length. For
			// example, an index of 4 with a 4-character phrase bolds characters 4 to 8. An index
			// of -1 means no span is set, and any exception leaves the text plain.
			startIndexOfPageLink = UrlUtils.indexOfSubstring(termsString, str);
			int endposition = startIndexOfPageLink + termsString.length();
			if(startIndexOfPageLink != -1)
				ssb.setSpan(new StyleSpan(Typeface.BOLD), startIndexOfPageLink, endposition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ssb;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.trialButton:
				showStorePopUp();
				break;
			// Store items carry their StoreProduct in the view tag. A missing network connection
			// shows a dialog instead of purchasing, and exceptions are swallowed.
			case R.id.store_sub_item_root:
				try {
					if (!GlitchStarUtils.isNetworkConnected(getActivity())) {
						DialogUtils.showTitledMessage(getActivity(),
								getResources().getString(R.string.no_internet_connection),
								getResources().getString(R.string.no_internet_connection_des));
					} else {
						purchaseItem(view);
					}
				}catch (Exception e){

				}
				break;
			case R.id.close:
				if (listener != null) {
					listener.onTrialCancel();
				}
				break;
		}
	}

	private void showStorePopUp() {
		GateKeepClass gateKeepObj =  GateKeepClass.getInstance(getActivity());
		String currentCountry = CountryLocator.getInstance().getCountryCode();
		StoreProduct productDetails = gateKeepObj.getProductForID("com.obnevex.vizmato.prosubscription_12months_trial7");

		// Matches country codes case-insensitively. The break only leaves the inner loop, so if
		// the country appears under several product IDs, the last match in the map's iteration
		// order wins.
		for (Map.Entry<String, ArrayList<String>> entry : mTrialProductMap.entrySet()) {
			ArrayList<String> countryList = entry.getValue();
			for(String country: countryList) {
				if (currentCountry.equalsIgnoreCase(country)) {
					productDetails = gateKeepObj.getProductForID(entry.getKey());
					break;
				}
			}
		}
		// Passes an empty source, whereas purchaseItem passes SOURCE.
		gateKeepObj.purchaseProduct(productDetails, "");
	}

	@Override
	public void onPurchase(StoreProduct product) {
		// Runs first so the button shows the subscribed, disabled state if the subscription check
		// now succeeds.
		updateTrialButtonProperties();
		if (listener != null) {
			if (mIsTrialStarted == false) {
				mIsTrialStarted = true;
				listener.onStartTrial();
			}
		}

		// Analytics apply only when the product info equals "trail pack", compared ignoring case.
		if(product.getProductInfo().equalsIgnoreCase("trail pack")){
			sendStartFreeTrialAnalytics();
		}
	}

	@Override
	public void onConsumed(StoreProduct product) {

	}

	@Override
	public void onStoreInfoFetchComplete(boolean isTrialProduct) {
		Activity activity = getActivity();
		// The progress bar is hidden through runOnUiThread because it is a view change made from a
		// store callback.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressBar.setVisibility(View.GONE);

			}
		});
		updateTrialPrice();
	}

	@Override
	public void onFailed(StoreProduct product, int errorCode) {
		// Only error code -1005 clears mActiveProduct; every other code leaves it set.
		if (errorCode == -1005) {
			if (mActiveProduct != null) {
				getActivity();
				mActiveProduct.getSubTitle();
				mActiveProduct.getPrice();
				mActiveProduct = null;
			}
		}
	}

	@Override
	public void onError(StoreProduct product) {

	}

	public interface IButtonActionListener {
		void onStartTrial();

		void onTrialCancel();
	}

	private void sendStartFreeTrialAnalytics() {
		if (isStartFreeTrialAnalyticsSent == false) {
			isStartFreeTrialAnalyticsSent = true;
			getActivity();
		}
	}

	private void purchaseItem(View view) {
		// An already purchased product does nothing. Otherwise it is remembered as active and
		// bought with SOURCE as the purchase source.
		final StoreProduct product = (StoreProduct) view.getTag();
		if (!product.isPurchased()) {
			mActiveProduct = product;
			GateKeepClass.getInstance(getActivity()).purchaseProduct(product, SOURCE);
		}
	}

	private void updateTrialPrice() {
		GateKeepClass gateKeepObj =  GateKeepClass.getInstance(getActivity());
		String currentCountry = CountryLocator.getInstance().getCountryCode();
		StoreProduct productDetails = gateKeepObj.getProductForID("com.obnevex.vizmato.prosubscription_12months_trial7");

		// Uses the same country lookup as showStorePopUp, so the displayed price belongs to the
		// product the trial button would buy.
		for (Map.Entry<String, ArrayList<String>> entry : mTrialProductMap.entrySet()) {
			ArrayList<String> countryList = entry.getValue();
			for(String country: countryList) {
				if (currentCountry.equalsIgnoreCase(country)) {
					productDetails = gateKeepObj.getProductForID(entry.getKey());
					break;
				}
			}
		}
		String mrsp = productDetails.getPrice();
		String productID = productDetails.getProductId();

		// For the default ID, an empty map means no country data has arrived, so a fixed default
		// text with no price is shown; otherwise the price is formatted in. The second hard-coded
		// ID uses its own format string, and every other ID uses the default format.
		switch (productID){
			case "com.obnevex.vizmato.prosubscription_12months_trial7":
				if(mTrialProductMap.size() == 0) {
					mPriceText.setText(getResources().getString(R.string.default_price_text));
				} else{
					mPriceText.setText(String.format(getResources().getString(R.string.buy_vizmato_pro_button), mrsp));
				}
				break;
			case "com.obnevex.vizmato.prosubscription_1month_trial7":
				mPriceText.setText(String.format(getResources().getString(R.string.buy_vizmato_pro_button_monthly), mrsp));
				break;
			default:
				mPriceText.setText(String.format(getResources().getString(R.string.buy_vizmato_pro_button), mrsp));
				break;
		}
	}

	private void fetchStoreInfo() {
		// Order matters: the helper is set up and this fragment registered before the fetch, so
		// onStoreInfoFetchComplete is delivered here.
		GateKeepClass.getInstance(getActivity()).setUpStoreHelper(getActivity());
		GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
		GateKeepClass.getInstance(getActivity()).fetchProductInfo();
	}

	private void updateSubscriptionTermsProperties() {
		// LinkMovementMethod is needed for taps on the ClickableSpan added below to reach its
		// onClick.
		mSubscriptionTerms.setMovementMethod(LinkMovementMethod.getInstance());
		mSubscriptionTerms.setText(addClickablePart(getResources().getString(R.string.visit_subscription_terms)), TextView.BufferType.SPANNABLE);
		mSubscriptionTerms.setLinkTextColor(getResources().getColor(R.color.request_data_active));
	}

	private SpannableStringBuilder addClickablePart(String str) {
		int startIndexOfPageLink = 0;
		String termsString = AADazzleApplication.getAppContext().getResources().getString(R.string.subscription_terms_conditions);

		SpannableStringBuilder ssb = new SpannableStringBuilder(str);
		try{
			// Links the terms phrase inside the sentence. When the phrase is not found (-1) or
			// anything throws, the sentence is shown without a link.
			startIndexOfPageLink = UrlUtils.indexOfSubstring(termsString, str);
			int endposition = startIndexOfPageLink + termsString.length();

			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View textView) {
					openLink(UrlUtils.getTermsUrl());
				}
			};

			if(startIndexOfPageLink != -1)
				ssb.setSpan(clickableSpan, startIndexOfPageLink, endposition, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ssb;
	}

	private void openLink(String url){
		// Opens the URL in CommunityActivity as a full-screen page. SINGLE_TOP reuses that
		// activity when it is already on top.
		Intent intent = new Intent(getActivity(), CommunityActivity.class);
		intent.putExtra("key_url", url);
		intent.putExtra("is_fullscreen",true);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	private void updateTrialButtonProperties(){
		// Checks only the hard-coded default product ID, so a subscription bought through a
		// country-specific ID does not change this button.
		if(SubscriptionOffers.isSubscribed(getContext(), "com.obnevex.vizmato.prosubscription_12months_trial7")) {
			mStartTrial.setBackground(getResources().getDrawable(R.drawable.pro_ripple_deselected));
			mStartTrial.setEnabled(false);
			mStartTrialText.setText(getResources().getString(R.string.subscribed_text));
		}else{
			mStartTrial.setBackground(getResources().getDrawable(R.drawable.pro_ripple));
			mStartTrial.setEnabled(true);
			mStartTrialText.setText(getResources().getString(R.string.start_free_trial_button_text));
		}
	}
}
