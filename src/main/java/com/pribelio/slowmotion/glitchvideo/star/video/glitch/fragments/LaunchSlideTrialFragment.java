/*
 * Shows the pro subscription offer screen, used both during onboarding and inside the store
 * activity, with a free-trial button, a set of subscription product cards, a skip button and a
 * clickable terms link. onCreateView wires the views, loads the named store category and builds
 * product cards, then asks CountryLocator for a map of product IDs to country codes; when it
 * arrives, the fragment sets up the shared GateKeepClass store and fetches product info. Store
 * callbacks (purchase, failure, info fetched) redraw the cards, trial button and price text from
 * GateKeepClass and SubscriptionOffers state. The trial button buys a trial product picked by the
 * device's country, while each card buys the product held in its tag. During onboarding, skipping
 * or a completed trial or pro purchase marks the welcome screen as seen and opens the main
 * activity.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam.IamManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam.SubscriptionOffers;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.modelstore.StoreCategory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAMainActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAStoreActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.CommunityActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.OrientationUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.UrlUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.remote.CountryLocator;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.store.popup.ProductTitleLocalizer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class LaunchSlideTrialFragment extends Fragment implements View.OnClickListener, StoreHelper.IUIStoreCallback {

    /**
     * Passed to purchaseProduct as the purchase source; updateSourceForPurchaseAnalytics picks one
     * of these two values from mIsStore.
     */
    public static final String SOURCE_ONBOARDING = "Onboarding";
    public static final String SOURCE_STORE_SCREEN = "Store";
    /**
     * Compared case-insensitively against category names in fetchProducts; if no category matches,
     * no product cards are built.
     */
    public static final String CATEGORY_TO_DISPLAY = "GlitchStar Pro";
    private LinearLayout mTrialButtonHolder;
    private LinearLayout mProductListLayout;
    private TextView mSkipButton;
    private TextView mGoPremiumSubText;
    private TextView mGoPremiumText;
    private TextView mSubText;
    private RelativeLayout mStartTrial;
    private TextView mStartTrialText;
    private CardView mTrialButton;
    private View mFadeOverlay;
    private TextView mSubscriptionTerms;
    private Typeface mStoreAllerRegularTypeface;
    private TextView mPriceText;
    private ProgressBar mProgressBar;
    /**
     * Stays null when no category matches, which makes createChildView return before touching the
     * layout.
     */
    private StoreCategory mCategory;
    private String mSource;
    /**
     * Set only in onAttach, which runs before onCreateView, so the rotation, the skip and terms
     * visibility and mSource all see its value.
     */
    private boolean mIsStore = false;
    private boolean mHasOffer = false;
    private StoreProduct mActiveProduct;
    /**
     * Taken from IamManager targets: keys are product IDs and values are IDs of offer products
     * whose price and product replace the card's own.
     */
    private HashMap<String, String> mDynamicDiscountMap;
    /**
     * Maps a product ID to a base-price product ID; the base price is shown struck through next to
     * the real price.
     */
    private HashMap<String, String> mDiscountMap = new HashMap<>();
    /**
     * Non-null only when the host is the store activity; it is notified after each store info
     * fetch.
     */
    private IOnRestorePurchaseComplete mOnRestoreCompleteCallback;
    /**
     * Recomputed by every createChildView run; updateTrialButtonProperties reads whatever the last
     * run left, which is false before the first run.
     */
    private boolean mIsSlideshowOwned;
    private boolean isOnboardingAnalyticsSent = false;
    private boolean isStartFreeTrialAnalyticsSent = false;
    /**
     * Keys are product IDs and values are country codes; it stays empty until CountryLocator
     * delivers its data, and updateTrialPrice uses that emptiness to show the default price text.
     */
    private HashMap<String, ArrayList<String>> mTrialProductMap = new HashMap<>();

    public static LaunchSlideTrialFragment newInstance() {
        return new LaunchSlideTrialFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps below depend on their order: mHasOffer must be known before setupViews sets
        // the heading text, views must exist before fonts are applied, and the regular typeface
        // must be loaded before refreshAdapter styles the card prices.
        View view = inflater.inflate(R.layout.fragment_launch_slide_trial, container, false);
        if (!mIsStore) {
            view.setRotationY(OrientationUtils.getRotationDegrees());
        }
        // The map is rebuilt on every view creation; putting the same key again just replaces the
        // value.
        mDiscountMap.put("com.obnevex.vizmato.prosubscription_12months","com.obnevex.vizmato.prosubscription_12months_baseprice");
        mDynamicDiscountMap = IamManager.getInstance().getTargets();
        mHasOffer = SubscriptionOffers.hasEntries(getContext(), mDynamicDiscountMap);

        updateSourceForPurchaseAnalytics();

        setupViews(view);

        setViewFontTypeface();

        fetchProducts();

        refreshAdapter();

        CountryLocator.getInstance().refresh();
        // A fragment detached before the country map arrives ignores it.
        CountryLocator.getInstance().setListener(new CountryLocator.DataReadyListener() {
            @Override
            public void onDataReady(HashMap<String, ArrayList<String>> map) {
                // The listener can outlive the fragment; once the fragment is no longer added
                // there is no activity to update or fetch for.
                if (!isAdded()) return;
                // The progress bar is hidden through runOnUiThread because this callback is not
                // guaranteed to run on the UI thread; any failure, such as a missing activity, is
                // ignored.
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception ex){

                }

                mTrialProductMap = map;

                // Store info is fetched only after the country map is stored, so that the price
                // update which follows the fetch can pick a country-specific trial product.
                fetchStoreInfo();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        // The cast assumes the store activity implements IOnRestorePurchaseComplete; otherwise it
        // throws ClassCastException.
        if(context instanceof AAStoreActivity){
            mIsStore = true;
            mOnRestoreCompleteCallback = (IOnRestorePurchaseComplete) context;
        }
        super.onAttach(context);
    }

    /**
     * Sets the overlay's opacity from 0 (transparent) to 1 (opaque); it needs the view created,
     * since the overlay is bound in setupViews.
     */
    public void updateAlpha(float alpha) {
        mFadeOverlay.setAlpha(alpha);
    }

    @Override
    public void onPurchase(StoreProduct product) {
        refreshAdapter();
        updateTrialButtonProperties();
        updateGoPremiumTextProperties();
        // Matches the product info text case-insensitively; on onboarding, a trial purchase leaves
        // for the main screen, while the analytics call runs in both hosts.
        if (product.getProductInfo().equalsIgnoreCase("trail pack")) {
            if(!mIsStore) {
                skipAction("Start Free Trial");
            }
            sendStartFreeTrialAnalytics(mSource);
        }
        // On onboarding, owning the slideshow pro item also leaves for the main screen, even when
        // the purchase was not the trial.
        if(!mIsStore &&  GateKeepClass.getInstance(getActivity()).isSlideshowProOwned(0)) {
            skipAction("Purchased");
        }
    }

    @Override
    public void onConsumed(StoreProduct product) {

    }

    @Override
    public void onError(StoreProduct product) {

    }

    @Override
    public void onStoreInfoFetchComplete(boolean success) {
        // Offers are checked again after store info arrives, since the check at view creation ran
        // before any fetch.
        mHasOffer = SubscriptionOffers.hasEntries(getContext(), mDynamicDiscountMap);

        updateTrialPrice();
        refreshAdapter();
        updateTrialButtonProperties();
        // Only the store activity host gets this callback; on onboarding it is null.
        if(mOnRestoreCompleteCallback != null) {
            mOnRestoreCompleteCallback.onRestore();
        }
    }

    @Override
    public void onFailed(StoreProduct product, int code) {
        refreshAdapter();
        // Only for this failure code is the remembered active product dropped; other codes keep
        // it.
        if(code == -1005){
            if( mActiveProduct != null ) {
                mActiveProduct = null;
            }
        }


    }

    @Override
    public void onResume() {
        // Re-registers this fragment as the shared GateKeepClass callback on every resume, so
        // callbacks come here again even if another screen registered its own in the meantime.
        CountryLocator.getInstance().refresh();
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The trial card buys a product chosen by country in showStorePopUp, not the product
            // tagged on any card.
            case R.id.cardview:
                mTrialButton.setPressed(true);
                showStorePopUp();
                break;
            case R.id.skipButton:
                skipAction("Skip");
                break;
            // Product cards carry their StoreProduct in the view tag; purchaseItem reads it. Any
            // exception from the network check or purchase is swallowed.
            case R.id.subitem_cardview:
                try{
                    if (!GlitchStarUtils.isNetworkConnected(getActivity())) {
                        DialogUtils.showTitledMessage(getActivity(), getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des));
                    } else {
                        purchaseItem(v);
                    }
                } catch (Exception ex){

                }

                break;

        }
    }

    private void setViewFontTypeface() {
        // Kept in a field because createChildView reuses it for every card's price text.
        mStoreAllerRegularTypeface = AADazzleApplication.getAllerRegularTypeface();
        mSkipButton.setTypeface(AADazzleApplication.getLibraryTypeface());
        mGoPremiumText.setTypeface(AADazzleApplication.getAllerBoldTypeface());
        mSubText.setTypeface(mStoreAllerRegularTypeface);
        mStartTrialText.setTypeface(mStoreAllerRegularTypeface);
        mPriceText.setTypeface(mStoreAllerRegularTypeface);
        mGoPremiumSubText.setTypeface(mStoreAllerRegularTypeface);

        mSubscriptionTerms.setTypeface(mStoreAllerRegularTypeface);
    }

    private void setupViews(View view) {
        mTrialButtonHolder = view.findViewById(R.id.container);
        mSkipButton = view.findViewById(R.id.skipButton);
        mSkipButton.setOnClickListener(this);
        mSubText = view.findViewById(R.id.subtext);
        mStartTrial = view.findViewById(R.id.trialButton);
        mStartTrialText = view.findViewById(R.id.start_trial_text);
        mTrialButton = view.findViewById(R.id.cardview);
        mTrialButton.setOnClickListener(this);
        mPriceText = view.findViewById(R.id.priceText);
        // Runs here, not at the end, because it only needs the trial holder, trial button, its
        // text and the price text bound above.
        updateTrialButtonProperties();
        mGoPremiumText = view.findViewById(R.id.go_premium);
        mGoPremiumSubText = view.findViewById(R.id.go_premium_subtext);
        updateGoPremiumTextProperties();
        mFadeOverlay = view.findViewById(R.id.fadeOverlay);
        mSubscriptionTerms = view.findViewById(R.id.subscriptionTerms);
        // In the store host the skip button stays INVISIBLE, keeping its space, while the terms
        // link is removed from layout with GONE.
        if(mIsStore){
            mSkipButton.setVisibility(View.INVISIBLE);
            mSubscriptionTerms.setVisibility(View.GONE);
        }else{
            mSkipButton.setVisibility(View.VISIBLE);
            mSubscriptionTerms.setVisibility(View.VISIBLE);
        }
        updateSubscriptionTermsProperties();

        mProgressBar = view.findViewById(R.id.launch_progress_bar);
        // Stays visible until CountryLocator's data arrives and the listener hides it.
        mProgressBar.setVisibility(View.VISIBLE);


        mProductListLayout = view.findViewById(R.id.expanded_view);

    }

    private void updateGoPremiumTextProperties() {
        // mHasOffer comes from SubscriptionOffers.hasEntries over the dynamic discount targets; it
        // picks between the two heading and subheading pairs.
        if(mHasOffer){
            mGoPremiumText.setText(getResources().getString(R.string.subscribed_go_premium));
            mGoPremiumSubText.setText(getResources().getString(R.string.subscribed_go_premium_subtext));
        }else {
            mGoPremiumText.setText(getResources().getString(R.string.go_premium_text));
            mGoPremiumSubText.setText(getResources().getString(R.string.go_premium_subtext));
        }
    }

    private void updateSubscriptionTermsProperties() {
        // LinkMovementMethod is what lets a ClickableSpan inside a TextView receive taps; without
        // it the terms phrase would not respond.
        mSubscriptionTerms.setMovementMethod(LinkMovementMethod.getInstance());

        mSubscriptionTerms.setText(addClickablePart(getResources().getString(R.string.visit_subscription_terms)),
                TextView.BufferType.SPANNABLE);
        mSubscriptionTerms.setLinkTextColor(getResources().getColor(R.color.request_data_active));
    }

    /**
     * Builds the terms sentence with only the localized terms phrase clickable; if the phrase is
     * not found, the text is returned with no span.
     */
    private SpannableStringBuilder addClickablePart(String str) {
        String termsPhrase = AADazzleApplication.getAppContext().getResources().getString(R.string.subscription_terms_conditions);
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        try {
            int ofs = UrlUtils.indexOfSubstring(termsPhrase, str);
            // The span runs from the phrase's start up to, but not including, start plus its
            // length; e.g. a phrase of 12 characters found at offset 9 covers offsets 9 to 20.
            int inOfs = ofs + termsPhrase.length();
            if (ofs != -1) {
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openLink(UrlUtils.getTermsUrl());
                    }
                }, ofs, inOfs, 0);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return ssb;
    }

    /**
     * Opens the URL full screen in CommunityActivity; FLAG_ACTIVITY_SINGLE_TOP reuses an instance
     * already on top instead of stacking a new one.
     */
    private void openLink(String url) {
        Intent intent = new Intent(getActivity(), CommunityActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("is_fullscreen", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Persists the welcomeScreen flag before launching the main activity, then finishes the host;
     * overridePendingTransition after finish applies the fade to that exit. Any failure, such as a
     * detached fragment, leaves the user on this screen.
     */
    private void skipAction(String source) {
        try {
            SharedPreferences preferences = GlitchStarUtils.getPreferences(getContext());
            preferences.edit().putBoolean("welcomeScreen", true).apply();
            Intent mainIntent = new Intent(getActivity(), AAMainActivity.class);
            sendOnboardingAnalytics(source);
            startActivity(mainIntent);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (Exception ex) {

        }
    }

    private void sendOnboardingAnalytics(String source) {
        if(!isOnboardingAnalyticsSent) {
            isOnboardingAnalyticsSent = true;
        }
    }

    private void sendStartFreeTrialAnalytics(String source) {
        if(!isStartFreeTrialAnalyticsSent) {
            isStartFreeTrialAnalyticsSent = true;
        }
    }

    private void showStorePopUp() {
        // The 12-month trial product is the default; the country map can replace it.
        GateKeepClass gateKeepClass = GateKeepClass.getInstance(getActivity());
        StoreProduct targetProduct;
        String countryCode = CountryLocator.getInstance().getCountryCode();
        targetProduct = gateKeepClass.getProductForID("com.obnevex.vizmato.prosubscription_12months_trial7");
        // The inner break only ends the scan of one entry's country list, so the outer loop goes
        // on and, if the country code appears under several product IDs, the last match in HashMap
        // iteration order wins. Example: map {A:[IN,BR]} with country code "in" selects product A.
        for (HashMap.Entry<String, ArrayList<String>> entry : mTrialProductMap.entrySet()) {
            for(String countryIter : entry.getValue()){
                if(countryCode.equalsIgnoreCase(countryIter)){
                    targetProduct = gateKeepClass.getProductForID(entry.getKey());
                    break;
                }
            }
        }
        gateKeepClass.purchaseProduct(targetProduct, "");
    }

    private void fetchStoreInfo() {
        // Store setup and callback registration come before fetchProductInfo so that the fetch
        // runs on a set-up helper and its results reach this fragment.
        GateKeepClass.getInstance(getActivity()).setUpStoreHelper(getActivity());
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        GateKeepClass.getInstance(getActivity()).fetchProductInfo();

    }

    /**
     * Picks the trial product by country in the same way as showStorePopUp, then writes its price
     * into the label under the trial button.
     */
    private void updateTrialPrice() {

        GateKeepClass gateKeepClass = GateKeepClass.getInstance(getActivity());
        StoreProduct targetProduct;
        String countryCode = CountryLocator.getInstance().getCountryCode();
        targetProduct = gateKeepClass.getProductForID("com.obnevex.vizmato.prosubscription_12months_trial7");
        for (HashMap.Entry<String, ArrayList<String>> entry : mTrialProductMap.entrySet()) {
            for(String countryIter : entry.getValue()){
                if(countryCode.equalsIgnoreCase(countryIter)){
                    targetProduct = gateKeepClass.getProductForID(entry.getKey());
                    break;
                }
            }
        }
        String price = targetProduct.getPrice();

        switch (targetProduct.getProductId()) {
            case "com.obnevex.vizmato.prosubscription_12months_trial7":
                // An empty country map means the country data has not arrived or held no entries,
                // so a default text is shown instead of a formatted price.
                if(mTrialProductMap.size() == 0) {
                    mPriceText.setText(getResources().getString(R.string.default_price_text));
                }else {
                    mPriceText.setText(String.format(getResources().getString(R.string.buy_vizmato_pro_button), price));
                }
                break;
            // The 1-month trial product gets the monthly template; every other product ID falls to
            // the yearly template in the default branch.
            case "com.obnevex.vizmato.prosubscription_1month_trial7":
                mPriceText.setText(String.format(getResources().getString(R.string.buy_vizmato_pro_button_monthly), price));
                break;
            default:
                mPriceText.setText(String.format(getResources().getString(R.string.buy_vizmato_pro_button), price));
                break;
        }
    }


    /**
     * Resets and then searches GateKeepClass categories by name; a category whose name lookup
     * throws is skipped and the search goes on.
     */
    private void fetchProducts() {
        mCategory = null;
        ArrayList<StoreCategory> mCategoryList = GateKeepClass.getInstance(getActivity()).getCategory();
        if (mCategoryList != null) {
            for (StoreCategory category : mCategoryList) {
                try{
                    if(category.getCategoryName().equalsIgnoreCase(CATEGORY_TO_DISPLAY)){
                        mCategory = category;
                        break;
                    }
                }catch (Exception ex){

                }
            }
        }
    }

    private void refreshAdapter() {
        createChildView();
    }

    /**
     * Rebuilds all product cards from scratch on each call, so repeated refreshes never stack
     * duplicate cards.
     */
    private void createChildView() {
        if (mCategory == null) {
            return;
        }
        mProductListLayout.removeAllViews();
        View view;
        ArrayList<StoreProduct> childList = mCategory.getChildList();
        // Owning the 12-month or 6-month subscription switches to a vertical list of the
        // owned-style item layout; otherwise cards sit side by side horizontally.
        mIsSlideshowOwned = (SubscriptionOffers.isSubscribed(getContext(), "com.obnevex.vizmato.prosubscription_12months")
                || SubscriptionOffers.isSubscribed(getContext(), "com.obnevex.vizmato.prosubscription_6months"));
        if(mIsSlideshowOwned) {
            mProductListLayout.setOrientation(LinearLayout.VERTICAL);
        }else {
            mProductListLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        if (childList.size() > 0) {
            for (int i = 0; i < childList.size(); i++) {
                try {
                    StoreProduct product = childList.get(i);
                    if (product == null) {
                        continue;
                    }
                    try {
                        // Looks the product up again in GateKeepClass to get its current price and
                        // purchase state; if the lookup throws, the category's own copy is used.
                        product = GateKeepClass.getInstance(getActivity()).getProductForID(product.getProductId());
                    } catch (Exception e) {
                        e.printStackTrace();

                    }


                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    if(mIsSlideshowOwned) {
                        view = inflater.inflate(R.layout.store_category_sub_item, null, false);
                    }else {
                        view = inflater.inflate(R.layout.launch_slide_store_item, null, false);
                    }

                    TextView product_title = view.findViewById(R.id.product_title);
                    TextView product_price = view.findViewById(R.id.product_price);
                    CardView cv = view.findViewById(R.id.subitem_cardview);

                    // Tagging the card with the product lets purchaseItem know what to buy; the
                    // dynamic offer step below may replace the tag.
                    cv.setTag(product);
                    cv.setOnClickListener(this);

                    ConstraintLayout store_sub_item_root = view.findViewById(R.id.store_sub_item_root);
                    product_title.setTypeface(AADazzleApplication.getAllerRegularTypeface());
                    product_price.setTypeface(mStoreAllerRegularTypeface);

                    // A product counts as owned if the store reports it purchased or
                    // SubscriptionOffers records a subscription to its ID.
                    boolean isProductsOwned = product.isPurchased() || SubscriptionOffers.isSubscribed(getContext(), product.getProductId());

                    String price = product.getPrice();
                    String discountedPrice = null;

                    try {
                        // Show the base price struck through when one is available
                        if(mDiscountMap.containsKey(product.getProductId())
                                && !isProductsOwned){
                            // When a base price is known, the two values swap roles: e.g. price
                            // "29.99" and base "59.99" end as price "59.99" shown struck through
                            // and discountedPrice "29.99" shown as the main price.
                            String basePrice = GateKeepClass.getInstance(getActivity()).getProductForID(mDiscountMap.get(product.getProductId())).getPrice();

                            if(!basePrice.equals("")){
                                discountedPrice = price;
                                price = basePrice;
                            }
                        }
                    }catch (Exception ex){

                    }

                    try {
                        // A dynamic offer overrides any static discount: its product's price
                        // becomes the main price and, if it is not empty, tapping the card buys
                        // the offer product instead of the listed one.
                        if (mDynamicDiscountMap.containsKey(product.getProductId())
                                && !isProductsOwned) {
                            StoreProduct discountProduct = GateKeepClass.getInstance(getActivity()).getProductForID(mDynamicDiscountMap.get(product.getProductId()));
                            discountedPrice = discountProduct.getPrice();
                            if(discountedPrice != null && !discountedPrice.isEmpty()) {
                                cv.setTag(discountProduct);
                            }
                        }
                    } catch (Exception ex) {

                    }

                    product_title.setText(ProductTitleLocalizer.getLocalizedProductTitle(getContext(), product.getProductName()));
                    if (isProductsOwned) {
                        product_price.setText(getResources().getString(R.string.subscribed_text));
                        // In the owned-subscription layout, owning an item also shows its tick and
                        // hides the trial button and price, since updateTrialButtonProperties
                        // might otherwise show them.
                        if(mIsSlideshowOwned) {
                            RelativeLayout tickImage = store_sub_item_root.findViewById(R.id.tick_image);
                            tickImage.setVisibility(View.VISIBLE);
                            product_title.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                            mTrialButtonHolder.setVisibility(View.GONE);
                            mPriceText.setVisibility(View.GONE);
                        }
                        store_sub_item_root.setBackground(getResources().getDrawable(R.drawable.pro_ripple_deselected));
                        cv.setClickable(false);
                        cv.setEnabled(false);
                    } else {
                        // A null price means the store has no info for the product, so a
                        // no-network text is shown and the card keeps its inflated enabled state.
                        if (product.getPrice() != null) {
                            if(discountedPrice != null
                                    && !discountedPrice.isEmpty()){
                                TextView discountPriceText = view.findViewById(R.id.store_item_price_strike);
                                discountPriceText.setVisibility(View.VISIBLE);
                                discountPriceText.setTypeface(mStoreAllerRegularTypeface);
                                discountPriceText.setText(price);
                                //Setting the strike-through property
                                discountPriceText.setPaintFlags(discountPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//setting the strike-through flag

                                product_price.setText(discountedPrice);
                            }else {
                                product_price.setText(price);
                            }

                            cv.setClickable(true);
                            cv.setEnabled(true);
                        } else {
                            product_price.setText(getResources().getString(R.string.purchase_no_net));
                        }
                    }

                    mProductListLayout.addView(view,i);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            mProductListLayout.invalidate();
        }
    }

    private void purchaseItem(View v) {

        // The tag is either the listed product or its dynamic offer product, set in
        // createChildView.
        Object object = v.getTag();
        StoreProduct product = (StoreProduct) object;
        if(!product.isPurchased()) {
            // Only products not yet purchased are bought; the one in progress is remembered until
            // a failure with the matching code clears it.
            mActiveProduct = product;
            switch (product.getSubTitle()) {
                case "pro 6 month":
                    break;
                case "pro 1 year":
                    break;
            }
            GateKeepClass.getInstance(getActivity()).purchaseProduct(product, mSource);
        }
    }

    private void updateTrialButtonProperties() {
        // Owning the 12-month trial product disables the trial button, shows the subscribed text
        // and hides the price; otherwise the button is enabled and its visibility follows
        // mIsSlideshowOwned.
        if (SubscriptionOffers.isSubscribed(getContext(), "com.obnevex.vizmato.prosubscription_12months_trial7")) {
            mStartTrial.setBackground(getResources().getDrawable(R.drawable.pro_ripple_deselected));
            mTrialButton.setEnabled(false);
            mTrialButton.setClickable(false);
            mTrialButton.setPressed(false);
            mStartTrialText.setText(getResources().getString(R.string.subscribed_text));
            mPriceText.setVisibility(View.GONE);
        } else {
            mStartTrial.setBackground(getResources().getDrawable(R.drawable.pro_ripple));
            mTrialButton.setEnabled(true);
            mTrialButton.setClickable(true);
            mStartTrialText.setText(getResources().getString(R.string.start_free_trial_button_text));
            if(mIsSlideshowOwned) {
                mPriceText.setVisibility(View.GONE);
                mTrialButtonHolder.setVisibility(View.GONE);
            }else {
                mPriceText.setVisibility(View.VISIBLE);
                mTrialButtonHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Implemented by the store activity host, which onAttach casts it to; onRestore is called
     * after every finished store info fetch.
     */
    public interface IOnRestorePurchaseComplete{
        void onRestore();
    }

    /**
     * Must run after onAttach has set mIsStore; onCreateView calls it before any purchase can
     * start.
     */
    private void updateSourceForPurchaseAnalytics(){
        if(mIsStore){
            mSource = SOURCE_STORE_SCREEN;
        }else{
            mSource = SOURCE_ONBOARDING;
        }
    }
}
