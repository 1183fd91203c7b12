/*
 * Shows the premium store pop-up: a trial card with a price line, plus product cards built from
 * the store's pro category. On view creation it asks CountryLocator to refresh, and each
 * country-data delivery runs setupStore, which registers this fragment with GateKeepClass and
 * fetches product info. onStoreInfoFetchComplete then fills in prices, cards and the trial button
 * once per fetch. Taps start purchases through GateKeepClass, purchase and consume callbacks
 * redraw the views and are forwarded to an optional storeCallback, and closeDialog notifies the
 * CloseListener and removes the fragment.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.store.popup;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnevex.multimedia.utils.HardwareAccelStatus;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam.IamManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam.SubscriptionOffers;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.modelstore.StoreCategory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.IntermediatePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.remote.CountryLocator;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StorePopUpFragment extends Fragment implements View.OnClickListener, StoreHelper.IUIStoreCallback {

    /**
     * Runs at most once per setupStore call: setupStore resets storeInfoFetched to false and this
     * sets it to true, so repeat callbacks return early. The force flag is not read. Price, list
     * and trial button are updated on the calling thread, and only hiding the progress bar is
     * posted to the UI thread.
     */
    @Override
    public void onStoreInfoFetchComplete(boolean force) {
        if(storeInfoFetched){
            return;
        }
        storeInfoFetched = true;
        updatePriceText();
        refreshProductList();
        updateTrialButton();
        try {
            // If the fragment has detached, getActivity() returns null and the call throws; the
            // empty catch swallows it and the progress bar is left as it was.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    Log.d(LOG_TAG, "onStoreInfoFetchComplete: updated");
                }
            });
        }catch (Exception e){

        }
    }


    private static final String LOG_TAG = "StorePopUpFragment";
    /**
     * Set by populateProductList when the user already holds the 12-month or 6-month plan.
     * updateTrialButton reads it to hide the price line and trial container, so its value depends
     * on the list having been built before.
     */
    private boolean useVerticalLayout;
    /**
     * Assigned only when the host activity is an IntermediatePlayer; notified from onDetach.
     */
    private CardDismissListener cardDismissListener;
    private LinearLayout containerView;
    private LinearLayout expandedView;
    private RelativeLayout trialButton;
    private TextView priceText;
    private TextView goPremiumText;
    private TextView goPremiumSubtext;
    private CardView cardView;
    private TextView startTrialText;
    private ProgressBar progressBar;
    /**
     * Maps a product ID to the ID of its base-price product. populateProductList shows that
     * product's price struck through beside the product's own price.
     */
    private HashMap<String, String> basePriceProductIds = new HashMap<String, String>();
    /**
     * Product ID to replacement product ID, from IamManager. When a replacement has a non-empty
     * price, the card is tagged with the replacement, so a tap buys the replacement instead.
     */
    private HashMap<String, String> alternativeProductIds;

    private StoreCategory proCategory;
    private StoreProduct selectedProduct;
    /**
     * Guards logPopUpSource so its work happens once per fragment instance.
     */
    private boolean sourceLogged = false;
    /**
     * Computed once in onCreateView from SubscriptionOffers.hasEntries over the alternative IDs;
     * picks the go-premium heading texts.
     */
    private boolean subscribed = false;
    private CloseListener closeListener;
    /**
     * Optional outer listener; purchases and consumes are forwarded to it after this fragment has
     * updated its own views.
     */
    private StoreHelper.IUIStoreCallback storeCallback;
    /**
     * Reset by setupStore and set by onStoreInfoFetchComplete, making that callback run once per
     * fetch.
     */
    private boolean storeInfoFetched;
    private String popUpSource;
    /**
     * Product ID to the country codes that should be offered that product. It stays empty until
     * CountryLocator delivers data; while empty, the 12-month trial product is used and the
     * default price text is shown.
     */
    private HashMap<String, ArrayList<String>> countryCodesByProductId = new HashMap<>();

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * Called by closeDialog just before the fragment removes itself.
     */
    public interface CloseListener {
        void close();
    }

    public void setStoreCallback(StoreHelper.IUIStoreCallback storeCallback) {
        this.storeCallback = storeCallback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CountryLocator.getInstance().refresh();
        // The listener fires later; setupStore runs only while the fragment is still added, and
        // each delivery replaces the country map and starts a new product fetch.
        CountryLocator.getInstance().setListener(new CountryLocator.DataReadyListener() {
            @Override
            public void onDataReady(HashMap<String, ArrayList<String>> data) {
                if (!isAdded()) return;
                countryCodesByProductId = data;
                setupStore();
            }
        });

        // This is the only entry, so only the 12-month subscription card can show a struck-through
        // base price.
        basePriceProductIds.put("com.obnevex.vizmato.prosubscription_12months", "com.obnevex.vizmato.prosubscription_12months_baseprice");

        alternativeProductIds = IamManager.getInstance().getTargets();
        subscribed = SubscriptionOffers.hasEntries(getContext(), alternativeProductIds);

        View rootView = inflater.inflate(R.layout.fragment_store_pop_up, container, false);

        progressBar = rootView.findViewById(R.id.progress_bar);
        priceText = rootView.findViewById(R.id.priceText);
        priceText.setTypeface(AADazzleApplication.getAllerRegularTypeface());

        // popUpSource is passed to GateKeepClass on each product purchase; without an arguments
        // bundle it stays null.
        readArguments();
        int modulus = HardwareAccelStatus.getHardwareAccStatusSecondary(getContext()) % 7;
        if (modulus == 0) {
        }
        // An empty click listener makes the root clickable, so taps on the pop-up background are
        // consumed and do not reach views behind it.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        ImageView cancelButtonImage = rootView.findViewById(R.id.cancel_button);
        cancelButtonImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_black), PorterDuff.Mode.MULTIPLY);
        cancelButtonImage.setVisibility(View.VISIBLE);
        cancelButtonImage.setOnClickListener(this);
        // Must run after priceText is assigned, because updateTrialButton inside initViews writes
        // to it.
        initViews(rootView);
        return rootView;

    }

    /* Tag: Store Callbacks */
    @Override
    public void onError(StoreProduct product) {
    }

    /* Tag: Store Callbacks */
    @Override
    public void onPurchase(final StoreProduct product) {
        // The store may call this off the main thread, so view updates are posted to the UI
        // thread. With no activity, everything is skipped, including the forward to storeCallback.
        // purchase also calls this directly for a product that is already owned.
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshProductList();
                        updateTrialButton();
                        updateGoPremiumText();
                        // Only a product whose info equals "trail pack", ignoring case, triggers
                        // the one-time source handling.
                        if (product.getProductInfo().equalsIgnoreCase("trail pack"))
                            logPopUpSource(popUpSource);
                        if (storeCallback != null) {
                            storeCallback.onPurchase(product);
                        }
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onFailed(StoreProduct product, int errorCode) {
        // Only error code -1005 clears the remembered selection; other failures keep
        // selectedProduct.
        if (selectedProduct != null && errorCode == -1005) {
            getContext();
            selectedProduct.getSubTitle();
            selectedProduct.getPrice();
            selectedProduct = null;
        }
    }

    @Override
    public void onConsumed(StoreProduct product) {
        // Reloads proCategory from GateKeepClass before rebuilding, so the cards reflect the
        // current category. Unlike onPurchase, this runs on the calling thread.
        loadProCategory();
        refreshProductList();
        if (storeCallback != null) {
            storeCallback.onConsumed(product);
        }
    }

    /* Tag: Attach Detach Methods */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is tried only for IntermediatePlayer hosts; a host that does not implement
        // CardDismissListener throws ClassCastException, which is caught, leaving the listener
        // null.
        if (context instanceof IntermediatePlayer) {
            try {
                cardDismissListener = (CardDismissListener) context;
            } catch (ClassCastException e) {
            }
        }
    }

    @Override
    public void onDetach() {
        // The host is told before the super call each time the fragment detaches.
        if (cardDismissListener != null) {
            cardDismissListener.onCardDismiss();
        }
        super.onDetach();
    }

    /* Tag: Store Setup */
    private void setupStore() {
        // Clearing the flag lets onStoreInfoFetchComplete run again for this fetch. The callback
        // is registered before fetchProductInfo so that the completion reaches this fragment.
        storeInfoFetched = false;
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        GateKeepClass.getInstance(getActivity()).setUpStoreHelper(getActivity());
        GateKeepClass.getInstance(getActivity()).fetchProductInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        CountryLocator.getInstance().refresh();
        // Registers this fragment again as the GateKeepClass callback on every resume, so store
        // callbacks come back here after the screen returns.
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
    }

    @Override
    public void onDestroyView() {
        // The helper is disposed whenever the view is destroyed; setupStore sets it up again on
        // the next country-data delivery.
        GateKeepClass.getInstance(getActivity()).disposeHelper();
        super.onDestroyView();
    }

    /* Tag: UI Methods */
    public void dismissPopUp() {

        // Removes the fragment without notifying closeListener, unlike closeDialog, and does
        // nothing while detached.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onClick(View view) {
        // Three tap targets: the trial card, a product card whose tag holds the StoreProduct to
        // buy, and the cancel icon.
        switch (view.getId()) {
            case R.id.cardview:
                cardView.setPressed(true);
                startTrial();
                break;
            case R.id.subitem_cardview:
                try {
                    // Product purchases are refused while offline, with a titled message; the
                    // trial card path has no such check.
                    if (!GlitchStarUtils.isNetworkConnected(getActivity())) {
                        DialogUtils.showTitledMessage(getActivity(), getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des));
                        return;
                    }
                    // The tag may be the replacement product set in populateProductList rather
                    // than the listed one.
                    StoreProduct product = (StoreProduct) view.getTag();
                    selectedProduct = product;
                    logPurchaseClick(product);
                    purchase(product);
                } catch (Exception ignored) {
                }
                break;
            case R.id.cancel_button:
                closeDialog();
                break;
        }
    }

    /* Tag: Read Arguments */
    private void readArguments() {
        // Any failure, such as a missing arguments bundle, leaves popUpSource null.
        try {
            Bundle args = getArguments();
            popUpSource = args.getString("pop_up_source");
        } catch (Exception ignored) {
        }
    }

    private void refreshProductList() {
        populateProductList();
    }

    private void logPopUpSource(String popUpSource) {
        if (!sourceLogged) {
            sourceLogged = true;
            getActivity();
        }
    }

    private void purchase(StoreProduct storeProduct) {
        // Owned products skip the store and go straight to onPurchase, so the views refresh and
        // storeCallback is still told.
        if (!storeProduct.isPurchased()) {
            selectedProduct = storeProduct;
            switch (storeProduct.getSubTitle()) {
                case "pro 6 month":
                    getActivity();
                    break;
                case "pro 1 year":
                    getActivity();
                    break;
            }
            GateKeepClass.getInstance(getActivity()).purchaseProduct(storeProduct, popUpSource);
        } else {
            onPurchase(storeProduct);
        }
    }

    private void logPurchaseClick(StoreProduct storeProduct) {
        getContext();
        String productTitle = "GlitchStar Pro " + storeProduct.getProductName();
        storeProduct.getPrice();
    }

    private void updatePriceText() {
        // Picks the product to price: the 12-month trial by default, replaced by the product whose
        // country list contains the current country code. For example, with the map {P: ["IN",
        // "BR"]} and code "in", the case-insensitive match selects P. The inner break leaves only
        // that list, so a later matching entry would override it.
        try {
            GateKeepClass gateKeepClass = GateKeepClass.getInstance(getActivity());

            String ourCountryCode = CountryLocator.getInstance().getCountryCode();
            StoreProduct storeProduct = gateKeepClass.getProductForID("com.obnevex.vizmato.prosubscription_12months_trial7");

            // pick the product whose country list contains the current country
            for (Map.Entry<String, ArrayList<String>> block : countryCodesByProductId.entrySet()) {

                for (String productCountryCode : block.getValue()) {
                    if (ourCountryCode.equalsIgnoreCase(productCountryCode)) {
                        storeProduct = gateKeepClass.getProductForID(block.getKey());
                        break;
                    }
                }
            }

            String price = storeProduct.getPrice();
            // Text by product: the 12-month trial shows the default text while the country map is
            // empty, and otherwise the yearly format with the price. The monthly trial uses the
            // monthly format, and any other product uses the yearly format.
            switch (storeProduct.getProductId()) {
                case "com.obnevex.vizmato.prosubscription_12months_trial7":
                    if (countryCodesByProductId.size() == 0) {
                        priceText.setText(getResources().getString(R.string.default_price_text));
                    } else {
                        String buttonText = String.format(getResources().getString(R.string.buy_vizmato_pro_button), price);
                        priceText.setText(buttonText);
                    }
                    break;
                case "com.obnevex.vizmato.prosubscription_1month_trial7":
                    String buttonTextMonthly = String.format(getResources().getString(R.string.buy_vizmato_pro_button_monthly), price);
                    priceText.setText(buttonTextMonthly);
                    break;
                default:
                    String bt = String.format(getResources().getString(R.string.buy_vizmato_pro_button), price);
                    priceText.setText(bt);
                    break;
            }
        } catch (Exception e) {
        }
    }

    private void updateTrialButton() {
        // Once the 12-month trial is held, the trial card is disabled and shows the subscribed
        // label, and the price line is hidden.
        if (SubscriptionOffers.isSubscribed(getContext(), "com.obnevex.vizmato.prosubscription_12months_trial7")) {
            trialButton.setBackground(getResources().getDrawable(R.drawable.pro_ripple_deselected));
            cardView.setEnabled(false);
            cardView.setClickable(false);
            cardView.setPressed(false);
            startTrialText.setText(getResources().getString(R.string.subscribed_text));
            priceText.setVisibility(View.GONE);
        } else {
            trialButton.setBackground(getResources().getDrawable(R.drawable.pro_ripple));
            cardView.setEnabled(true);
            cardView.setClickable(true);
            startTrialText.setText(getResources().getString(R.string.start_free_trial_button_text));
            // useVerticalLayout comes from the last populateProductList run. When the user already
            // has a yearly or 6-month plan, the price line and container stay hidden.
            if (useVerticalLayout) {
                priceText.setVisibility(View.GONE);
                containerView.setVisibility(View.GONE);
            } else {
                priceText.setVisibility(View.VISIBLE);
                containerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void startTrial() {
        // Uses the same country-based product choice as updatePriceText, so the trial card buys
        // the product whose price it shows. With an empty map it buys the 12-month trial. It
        // passes an empty source rather than popUpSource.
        GateKeepClass gateKeepClass = GateKeepClass.getInstance(getActivity());

        String ourCountryCode = CountryLocator.getInstance().getCountryCode();
        StoreProduct storeProduct = gateKeepClass.getProductForID("com.obnevex.vizmato.prosubscription_12months_trial7");

        for (Map.Entry<String, ArrayList<String>> block : countryCodesByProductId.entrySet()) {

            for (String productCountryCode : block.getValue()) {
                if (ourCountryCode.equalsIgnoreCase(productCountryCode)) {
                    storeProduct = gateKeepClass.getProductForID(block.getKey());
                    break;
                }
            }
        }

        gateKeepClass.purchaseProduct(storeProduct, "");
    }

    final void closeDialog() {
        // Shared by the cancel icon and the dialog listeners. The close listener runs first and
        // then the fragment removes itself. With a null activity the removal throws after the
        // listener has already run, and the exception is ignored.
        try {
            if (closeListener != null) {
                closeListener.close();
            }
            getActivity().getSupportFragmentManager().beginTransaction().remove(StorePopUpFragment.this).commit();
        } catch (Exception ignored) {
        }
    }
    /* Tag: Store Initialization */


    private void loadProCategory() {
        // proCategory is cleared first, so a failed or missing lookup leaves it null, and
        // populateProductList then draws nothing. The name match ignores case and takes the first
        // hit.
        try {
            proCategory = null;
            ArrayList<StoreCategory> categories = GateKeepClass.getInstance(getActivity()).getCategory();
            if (categories == null)
                return;
            for (StoreCategory category : categories) {
                if ("GlitchStar Pro".equalsIgnoreCase(category.getCategoryName())) {
                    proCategory = category;
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /* Tag: View Helper Methods */

    private void initViews(View rootView) {
        containerView = rootView.findViewById(R.id.container);
        expandedView = rootView.findViewById(R.id.expanded_view);
        TextView termText = rootView.findViewById(R.id.subscriptionTerms);
        termText.setVisibility(View.GONE);
        trialButton = rootView.findViewById(R.id.trialButton);
        startTrialText = rootView.findViewById(R.id.start_trial_text);
        cardView = rootView.findViewById(R.id.cardview);
        cardView.setOnClickListener(this);
        // This runs before any product list is built, so useVerticalLayout is still false and the
        // price line and container are shown. The later refreshProductList may change that flag
        // without redrawing the trial button.
        updateTrialButton();
        goPremiumText = rootView.findViewById(R.id.go_premium);
        goPremiumSubtext = rootView.findViewById(R.id.go_premium_subtext);
        goPremiumText.setTypeface(AADazzleApplication.getAllerBoldTypeface());
        goPremiumSubtext.setTypeface(AADazzleApplication.getAllerRegularTypeface());
        updateGoPremiumText();
        TextView skipButton = rootView.findViewById(R.id.skipButton);
        skipButton.setVisibility(View.GONE);
        // If GateKeepClass has no categories yet, proCategory stays null and the
        // refreshProductList below returns without drawing.
        loadProCategory();
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        refreshProductList();
    }

    private void populateProductList() {
        // With no pro category, the existing cards are left untouched.
        if (proCategory == null) {
            return;
        }
        // Cleared before rebuilding, so repeated calls after a fetch, purchase or consume do not
        // duplicate cards.
        expandedView.removeAllViews();
        ArrayList<StoreProduct> products = proCategory.getChildList();
        boolean has_year_plan = SubscriptionOffers.isSubscribed(getContext(), "com.obnevex.vizmato.prosubscription_12months");
        boolean has_six_month_plan = SubscriptionOffers.isSubscribed(getContext(), "com.obnevex.vizmato.prosubscription_6months");
        // Holding either plan switches to a vertical list of sub-item cards; otherwise the cards
        // sit side by side.
        useVerticalLayout = has_year_plan || has_six_month_plan;
        if (useVerticalLayout) {
            expandedView.setOrientation(LinearLayout.VERTICAL);
        } else {
            expandedView.setOrientation(LinearLayout.HORIZONTAL);
        }
        if (products.size() <= 0) {
            return;
        }
        // Add Local Products
        for (int index = 0; index < products.size(); index++) {
            try {
                StoreProduct product = products.get(index);
                if (product == null) {
                    continue;
                }
                try {
                    // The category's product is looked up again in GateKeepClass by ID. If the
                    // lookup throws, the category's own object is kept. A null result makes later
                    // calls throw, and the outer catch then skips this card.
                    product = GateKeepClass.getInstance(getActivity()).getProductForID(product.getProductId());
                } catch (Exception e) {
                }
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View storeItem;
                if (useVerticalLayout) {
                    storeItem = inflater.inflate(R.layout.store_category_sub_item, null, false);
                } else {
                    storeItem = inflater.inflate(R.layout.launch_slide_store_item, null, false);
                }
                TextView productTitle = storeItem.findViewById(R.id.product_title);
                TextView productPrice = storeItem.findViewById(R.id.product_price);
                CardView itemCardView = storeItem.findViewById(R.id.subitem_cardview);
                itemCardView.setTag(product);
                itemCardView.setOnClickListener(this);
                ConstraintLayout root = storeItem.findViewById(R.id.store_sub_item_root);

                productTitle.setTypeface(AADazzleApplication.getAllerRegularTypeface());
                productPrice.setTypeface(AADazzleApplication.getAllerRegularTypeface());

                // A product counts as owned if the store marks it purchased or SubscriptionOffers
                // reports it subscribed.
                boolean status = product.isPurchased();
                if (!status) {
                    status = SubscriptionOffers.isSubscribed(getContext(), product.getProductId());
                }

                String discountPrice = product.getPrice();
                String actualPrice = null;
                try {
                    // Example for the unowned 12-month product, with base price "A" and its own
                    // price "B": discountPrice becomes A and actualPrice B, so A is shown struck
                    // through and B as the price. An empty base price resets actualPrice to null,
                    // and only B is shown.
                    if (basePriceProductIds.containsKey(product.getProductId()) && !status) {
                        actualPrice = GateKeepClass.getInstance(getActivity()).getProductForID(basePriceProductIds.get(product.getProductId())).getPrice();
                        if (!actualPrice.equals("")) {
                            discountPrice = actualPrice;
                            actualPrice = product.getPrice();
                        } else {
                            actualPrice = null;
                        }
                    }
                } catch (Exception e) {
                }

                try {
                    // A replacement ID overrides actualPrice with the replacement's price. When
                    // that price is non-empty, the card is retagged so a tap buys the replacement,
                    // and discountPrice appears struck through; an empty price falls back to
                    // showing discountPrice alone.
                    if (alternativeProductIds.containsKey(product.getProductId()) && !status) {
                        StoreProduct storeProduct = GateKeepClass.getInstance(getActivity()).getProductForID(alternativeProductIds.get(product.getProductId()));
                        actualPrice = storeProduct.getPrice();
                        if (actualPrice != null && !actualPrice.isEmpty()) {
                            itemCardView.setTag(storeProduct);
                        }
                    }
                } catch (Exception ignored) {
                }

                String localizedProductTitle = ProductTitleLocalizer.getLocalizedProductTitle(getContext(), product.getProductName());
                productTitle.setText(localizedProductTitle);

                // Owned cards show the subscribed label and are disabled. In the vertical layout
                // they also get a tick, and the trial container and price line are hidden.
                if (status) {
                    productPrice.setText(getResources().getString(R.string.subscribed_text));
                    if (useVerticalLayout) {
                        RelativeLayout relativeLayout = root.findViewById(R.id.tick_image);
                        relativeLayout.setVisibility(View.VISIBLE);
                        productTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                        containerView.setVisibility(View.GONE);
                        priceText.setVisibility(View.GONE);
                    }
                    root.setBackground(getResources().getDrawable(R.drawable.pro_ripple_deselected));
                    itemCardView.setClickable(false);
                    itemCardView.setEnabled(false);
                } else {
                    // With no price, the purchase_no_net text is shown and the card's clickability
                    // is not set here.
                    if (product.getPrice() != null) {
                        if (actualPrice != null && !actualPrice.isEmpty()) {
                            TextView strikePrice = storeItem.findViewById(R.id.store_item_price_strike);
                            strikePrice.setVisibility(View.VISIBLE);
                            strikePrice.setTypeface(AADazzleApplication.getAllerRegularTypeface());
                            strikePrice.setText(discountPrice);
                            strikePrice.setPaintFlags(strikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            productPrice.setText(actualPrice);
                        } else {
                            productPrice.setText(discountPrice);
                        }
                        itemCardView.setClickable(true);
                        itemCardView.setEnabled(true);
                    } else {
                        productPrice.setText(getResources().getString(R.string.purchase_no_net));
                    }
                }
                expandedView.addView(storeItem, index);
            } catch (Exception ignored) {
            }
        }
        expandedView.invalidate();
    }

    private void updateGoPremiumText() {
        // The heading follows the subscribed flag set in onCreateView; the purchase callbacks that
        // call this do not recompute it.
        if (subscribed) {
            goPremiumText.setText(getResources().getString(R.string.subscribed_go_premium));
            goPremiumSubtext.setText(getResources().getString(R.string.subscribed_go_premium_subtext));
        } else {
            goPremiumText.setText(getResources().getString(R.string.go_premium_text));
            goPremiumSubtext.setText(getResources().getString(R.string.go_premium_subtext));
        }
    }

    /**
     * Implemented by an IntermediatePlayer host that wants to learn when the pop-up detaches.
     */
    public interface CardDismissListener {
        void onCardDismiss();
    }
}
