/*
 * Decides which store items the user may use and keeps that answer in step with billing. The
 * single instance loads a catalogue at construction, and getServerUpdate can replace it from the
 * network; setCatalogue links each category to its products. Billing answers arrive through the
 * StoreCallback methods. An inventory replaces the owned set mOwned, while a purchase or
 * consumption adds or removes one SKU, and each change reruns updateStoreInfo to refresh every
 * product's purchased flag. Owned products go to ReceiptValidator, whose onValidationCompleted can
 * drop a SKU again. Rewards, the one-time watermark and the saved catalogue live in one
 * SharedPreferences file.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.billing.BillingResult;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.billing.Inventory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.billing.ProductDetails;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.billing.Purchase;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.modelstore.StoreCategory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.HttpUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.analytics.MixpanelAnalytics;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Store facade. It keeps the product catalogue (server copy, saved copy or the bundled one), asks
 * billing through Store for prices and owned items, and answers every ownership question in the
 * app. An item id that no product of its type names is free and reads owned. A premium item is
 * owned when billing reports its product (or a product linking it) bought and its receipt was not
 * found invalid, when a reward unlocked it, or while a Pro subscription or Pro trial subscription
 * is held. Store results reach the screen last registered with setHelperCallback.
 */
public class GateKeepClass implements GateKeeper, StoreHelper.StoreCallback, ReceiptValidator.IValidationListener {

    public static final String TYPE_FILTER = "filter";
    public static final String TYPE_THEME = "theme";
    public static final String TYPE_AUDIO_FX = "audio_fx";
    public static final String TYPE_VIDEO_FX = "video_fx";
    public static final String TYPE_VIZTUNE = "viztune";

    /**
     * The types a Pro or trial subscription unlocks in isPurchased.
     */
    private static final List<String> CONTENT_TYPES = Arrays.asList(TYPE_FILTER, TYPE_THEME, TYPE_AUDIO_FX,
            TYPE_VIDEO_FX, TYPE_VIZTUNE);

    /**
     * Owning any one of these counts as the full Pro subscription.
     */
    private static final List<String> PRO_SUBSCRIPTIONS = Arrays.asList(
            StoreConstants.PRO_6_MONTH_SUBSCRIPTION, StoreConstants.PRO_6_MONTH_OFFER_10,
            StoreConstants.PRO_6_MONTH_OFFER_15, StoreConstants.PRO_6_MONTH_OFFER_25,
            StoreConstants.PRO_6_MONTH_OFFER_30, StoreConstants.PRO_6_MONTH_OFFER_45,
            StoreConstants.PRO_6_MONTH_OFFER_50, StoreConstants.PRO_6_MONTH_OFFER_60,
            StoreConstants.PRO_1_YEAR_SUBSCRIPTION, StoreConstants.PRO_1_YEAR_OFFER_10,
            StoreConstants.PRO_1_YEAR_OFFER_16, StoreConstants.PRO_1_YEAR_OFFER_25,
            StoreConstants.PRO_1_YEAR_OFFER_33, StoreConstants.PRO_1_YEAR_OFFER_50,
            StoreConstants.PRO_1_YEAR_OFFER_60);

    /**
     * Holding either trial grants the same as Pro here.
     */
    private static final List<String> TRIAL_SUBSCRIPTIONS = Arrays.asList(StoreConstants.PRO_1_YEAR_TRAIL,
            StoreConstants.PRO_1_MONTH_TRAIL);

    /**
     * One preferences file holds the saved catalogue JSON, the reward set and the one-time
     * watermark flag.
     */
    private static final String PREFS = "store_data";
    private static final String KEY_PRODUCTS = "store_products";
    private static final String KEY_CATEGORIES = "store_categories";
    private static final String KEY_UNLOCKED = "unlocked_products";
    private static final String KEY_ONE_TIME_WATERMARK = "one_time_watermark";

    private static GateKeepClass instance;

    private final Context mContext;
    private final Store mStore;
    private final ReceiptValidator mValidator;
    /**
     * Set from the screen and read by billing callbacks. Each callback copies it to a local before
     * the null check, so it cannot change between the check and the call.
     */
    private volatile StoreHelper.IUIStoreCallback mUiCallback;
    /**
     * Replaced as a whole under the instance lock by setCatalogue; readers get copies through
     * getProducts.
     */
    private ArrayList<StoreProduct> mProducts = new ArrayList<>();
    private ArrayList<StoreCategory> mCategories = new ArrayList<>();
    /**
     * SKUs billing reports bought.
     */
    private final Set<String> mOwned = new HashSet<>();
    /**
     * True once any inventory has arrived.
     */
    private boolean mSynced;
    /**
     * The last purchase request. onFailed falls back to mPendingProduct, and every validation
     * carries the source and campaign.
     */
    private StoreProduct mPendingProduct;
    private String mPendingSource;
    private String mPendingCampaign;

    public static synchronized GateKeepClass getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton holds no activity.
            instance = new GateKeepClass(context.getApplicationContext());
        }
        return instance;
    }

    private GateKeepClass(Context context) {
        mContext = context;
        mStore = new Store(context, this);
        mValidator = new ReceiptValidator(this);
        // The catalogue is loaded before any billing query, so ownership questions have products
        // to check from the start.
        fetchStoreInfo();
    }

    /* Setup */

    public void setHelperCallback(StoreHelper.IUIStoreCallback callback) {
        // Only one screen gets results; registering another replaces it.
        mUiCallback = callback;
    }

    public void setUpStoreHelper(Context context) {
        mStore.setupStoreHelper(context);
    }

    public void disposeHelper() {
        mStore.disposeStoreHelper();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mStore.handleActivityResult(requestCode, resultCode, data);
    }

    /* Catalogue */

    /**
     * Downloads the catalogue (products and categories) from the store server and keeps it when
     * both parts parse. Blocks, so it runs off the main thread.
     */
    public void getServerUpdate() {
        try {
            // Both downloads must succeed and both must parse before anything is saved. Any
            // exception, including a network error, leaves the current catalogue in place.
            String products = HttpUtils.fetchText(GlitchStarUtils.buildSearchUrl(GlitchStarUtils.inAppsUrl));
            String categories = HttpUtils.fetchText(GlitchStarUtils.buildSearchUrl(GlitchStarUtils.inAppsGroupUrl));
            if (setCatalogue(products, categories)) {
                prefs().edit().putString(KEY_PRODUCTS, products).putString(KEY_CATEGORIES, categories).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the saved catalogue, or the bundled one when none was saved.
     */
    public void fetchStoreInfo() {
        SharedPreferences prefs = prefs();
        // A saved pair that fails to parse also falls back to the bundled resources.
        if (!setCatalogue(prefs.getString(KEY_PRODUCTS, null), prefs.getString(KEY_CATEGORIES, null))) {
            setCatalogue(readRaw(R.raw.store_products), readRaw(R.raw.store_categories));
        }
    }

    /**
     * Saves the catalogue with its prices and receipt states.
     */
    public void writeStoreObjects() {
        Gson gson = new Gson();
        // Uses the same keys as getServerUpdate, so the next fetchStoreInfo loads this copy.
        prefs().edit().putString(KEY_PRODUCTS, gson.toJson(getProducts()))
                .putString(KEY_CATEGORIES, gson.toJson(getCategory())).apply();
    }

    /**
     * Returns false for a missing or unparsable side and leaves the current catalogue untouched.
     * On success it swaps both lists and refreshes the purchased flags.
     */
    private boolean setCatalogue(String productsJson, String categoriesJson) {
        if (productsJson == null || categoriesJson == null) {
            return false;
        }
        try {
            Gson gson = new Gson();
            ArrayList<StoreProduct> products = gson.fromJson(productsJson, new TypeToken<ArrayList<StoreProduct>>() {
            }.getType());
            ArrayList<StoreCategory> categories = gson.fromJson(categoriesJson, new TypeToken<ArrayList<StoreCategory>>() {
            }.getType());
            if (products == null || categories == null) {
                return false;
            }
            for (StoreCategory category : categories) {
                ArrayList<StoreProduct> children = new ArrayList<>();
                if (category.getChildID() != null) {
                    // Children follow the order of childID. A SKU with no product is skipped, and
                    // one matching two products adds both.
                    for (String sku : category.getChildID()) {
                        for (StoreProduct product : products) {
                            if (sku.equals(product.getProductId())) {
                                children.add(product);
                            }
                        }
                    }
                }
                category.setChildList(children);
            }
            // Both lists are swapped in one locked step.
            synchronized (this) {
                mProducts = products;
                mCategories = categories;
            }
            updateStoreInfo();
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null on an I/O error, which setCatalogue treats as a missing side.
     */
    private String readRaw(int resource) {
        try (InputStream is = mContext.getResources().openRawResource(resource)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read = is.read(buffer); read != -1; read = is.read(buffer)) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized ArrayList<StoreProduct> getProducts() {
        // A copy of the list, so callers can iterate while setCatalogue swaps it; the StoreProduct
        // objects inside are shared.
        return new ArrayList<>(mProducts);
    }

    public synchronized ArrayList<StoreCategory> getCategory() {
        return mCategories;
    }

    /**
     * Linear search; null when no product has that id.
     */
    public StoreProduct getProductForID(String productId) {
        for (StoreProduct product : getProducts()) {
            if (product.getProductId().equals(productId)) {
                return product;
            }
        }
        return null;
    }

    @Override
    public ArrayList<StoreProduct> getProductsForIdentifier(int identifier) {
        ArrayList<StoreProduct> result = new ArrayList<>();
        for (StoreProduct product : getProducts()) {
            if (product.getInternalIdentifier() == identifier) {
                result.add(product);
            }
        }
        return result;
    }

    /**
     * Counts only SKUs in mOwned, unlike isPurchased, which also accepts rewards, Pro and links.
     */
    public ArrayList<StoreProduct> getPurchasedProduct() {
        ArrayList<StoreProduct> result = new ArrayList<>();
        for (StoreProduct product : getProducts()) {
            if (ownsSku(product.getProductId())) {
                result.add(product);
            }
        }
        return result;
    }

    /* Billing requests */

    /**
     * Asks billing for the catalogue's prices and owned items: one query for the one-time
     * products and one for the subscriptions, each answered through onProductInfoAvailable.
     */
    public void fetchProductInfo() {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> subscriptions = new ArrayList<>();
        for (StoreProduct product : getProducts()) {
            // sSubscriptions decides which of the two queries a SKU joins.
            if (StoreConstants.sSubscriptions.contains(product.getProductId())) {
                subscriptions.add(product.getProductId());
            } else {
                items.add(product.getProductId());
            }
        }
        mStore.getProductInfo(items);
        mStore.getProductInfoForSubScription(subscriptions);
    }

    public void updateStoreDataIfRequired() {
        // Queries billing only when Store reports its data out of date.
        if (mStore.isUpdatedRequired()) {
            fetchProductInfo();
        }
    }

    /**
     * Recomputes each product's purchased state.
     */
    public void updateStoreInfo() {
        // Must run after any change to mOwned, the reward set or the catalogue; until then the
        // stored flags keep the old answer.
        for (StoreProduct product : getProducts()) {
            product.setPurchased(isPurchased(product));
        }
    }

    public void purchaseProduct(StoreProduct product, String source) {
        purchaseProduct(product, source, null);
    }

    public void purchaseProduct(StoreProduct product, String source, String campaign) {
        // A second purchase before the first finishes overwrites these.
        mPendingProduct = product;
        mPendingSource = source;
        mPendingCampaign = campaign;
        mStore.purchaseProduct(product);
    }

    public void restore(Context context) {
        // Setup runs first so the purchase query has a helper.
        setUpStoreHelper(context);
        mStore.checkForPurchasedItem();
    }

    public void consumeAll() {
        // Each success comes back through onConsumed, which removes the SKU from mOwned.
        for (StoreProduct product : getPurchasedProduct()) {
            mStore.consumeProduct(product);
        }
    }

    /**
     * Rewards: unlocks or locks one product on this device.
     */
    public void unlockProduct(String productId) {
        // The set from getStringSet must not be modified, so a copy is changed and stored.
        Set<String> unlocked = new HashSet<>(prefs().getStringSet(KEY_UNLOCKED, new HashSet<String>()));
        unlocked.add(productId);
        prefs().edit().putStringSet(KEY_UNLOCKED, unlocked).apply();
        updateStoreInfo();
    }

    public void lockProduct(String productId) {
        Set<String> unlocked = new HashSet<>(prefs().getStringSet(KEY_UNLOCKED, new HashSet<String>()));
        unlocked.remove(productId);
        prefs().edit().putStringSet(KEY_UNLOCKED, unlocked).apply();
        updateStoreInfo();
    }

    /* Receipts */

    public void resetReceiptValidation() {
        for (StoreProduct product : getProducts()) {
            // Clearing the states lets a product once found invalid count as owned at the next
            // inventory; it is not added back to mOwned now.
            product.mValidationState = null;
        }
        // Only products now in mOwned are validated again.
        for (StoreProduct product : getPurchasedProduct()) {
            validate(product);
        }
    }

    private void validate(StoreProduct product) {
        // The device id, analytics id and the last purchase's campaign and source go with every
        // request, including revalidations of older purchases.
        String user = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        mValidator.validate(mContext, product, user, MixpanelAnalytics.getDistinctId2(mContext), mPendingCampaign, mPendingSource);
    }

    /**
     * An invalid receipt takes the item away; a valid or unknown one leaves it as billing says.
     */
    @Override
    public void onValidationCompleted(String sku, ValidationState result) {
        StoreProduct product = getProductForID(sku);
        if (product == null) {
            return;
        }
        // A valid or unknown result only records the state. An invalid one also drops the SKU now,
        // and keeps it out of mOwned at the next inventory.
        product.mValidationState = result;
        if (result == ValidationState.STATE_INVALID) {
            synchronized (mOwned) {
                mOwned.remove(sku);
            }
            updateStoreInfo();
        }
    }

    /* Ownership */

    private boolean ownsSku(String sku) {
        // mOwned has its own lock, separate from the instance lock that guards the catalogue.
        synchronized (mOwned) {
            return mOwned.contains(sku);
        }
    }

    private boolean ownsAny(List<String> skus) {
        for (String sku : skus) {
            if (ownsSku(sku)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rewards and the one-time licence do not count here.
     */
    public boolean hasAnyPurchase() {
        synchronized (mOwned) {
            return !mOwned.isEmpty();
        }
    }

    /**
     * Stays true after the first inventory, even if a later query fails.
     */
    public boolean isProductSyncWithPlayStore() {
        return mSynced;
    }

    public boolean isSubscribedToVizmato() {
        return ownsAny(PRO_SUBSCRIPTIONS);
    }

    public boolean isSubscribedToTrial() {
        return ownsAny(TRIAL_SUBSCRIPTIONS);
    }

    public boolean isSubscribedProduct(ArrayList<String> productIds) {
        // A null or empty list gives false.
        return productIds != null && ownsAny(productIds);
    }

    private boolean isPro() {
        return isSubscribedToVizmato() || isSubscribedToTrial();
    }

    @Override
    public boolean isPurchased(StoreProduct prod) {
        // Checked in order: SKU bought or rewarded, then Pro for a content type, then a bought
        // product whose linked products name it. For example, a bought bundle that lists a theme's
        // SKU among its links makes that theme read owned.
        if (prod == null) {
            return false;
        }
        String sku = prod.getProductId();
        // The reward set is read from preferences on each call, once per product in
        // updateStoreInfo.
        if (ownsSku(sku) || prefs().getStringSet(KEY_UNLOCKED, new HashSet<String>()).contains(sku)) {
            return true;
        }
        // Pro covers only CONTENT_TYPES; other types still need their own SKU, a reward or a link.
        if (CONTENT_TYPES.contains(prod.getType()) && isPro()) {
            return true;
        }
        // Links come only from products in mOwned, not from rewarded or Pro-covered ones.
        for (StoreProduct owner : getPurchasedProduct()) {
            if (owner.getLinkedProducts() != null && Arrays.asList(owner.getLinkedProducts()).contains(sku)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when no product of that type has the identifier, otherwise whether any such product is
     * purchased. With identifier 7 used only by an unbought theme, themes give false, yet filters
     * give true.
     */
    private boolean isOwned(String type, int identifier) {
        boolean premium = false;
        for (StoreProduct product : getProductsForIdentifier(identifier)) {
            if (type.equals(product.getType())) {
                premium = true;
                if (isPurchased(product)) {
                    return true;
                }
            }
        }
        return !premium;
    }

    @Override
    public boolean isFilterOwned(int storeType) {
        return isOwned(TYPE_FILTER, storeType);
    }

    @Override
    public boolean isThemeOwned(int storeType) {
        return isOwned(TYPE_THEME, storeType);
    }

    @Override
    public boolean isAudioIAOwned(int storeType) {
        return isOwned(TYPE_AUDIO_FX, storeType);
    }

    @Override
    public boolean isVideoIAOwned(int storeType) {
        return isOwned(TYPE_VIDEO_FX, storeType);
    }

    @Override
    public boolean isViztuneOwned(int storeType) {
        return isOwned(TYPE_VIZTUNE, storeType);
    }

    /**
     * Slideshow Pro comes with the Pro subscription or the Pro trial subscription.
     */
    @Override
    public boolean isSlideshowProOwned(int storeType) {
        // storeType plays no part; only Pro or the trial counts.
        return isPro();
    }

    public boolean shouldRemoveWaterMark() {
        // Permanent removal comes from its SKU or from Pro; the one-time licence is checked
        // separately.
        return ownsSku(StoreConstants.REMOVE_WATER_PERMANENTLY_PRODUCT_ID) || isPro();
    }

    public boolean shouldShowAds() {
        // Ads show unless the user has Pro or any no-ads SKU is bought.
        return !isPro() && !ownsAny(StoreConstants.mProductIdsWithNoAds);
    }

    /**
     * The one-time watermark removal is held from its purchase until an export uses it.
     */
    public boolean isOneTimeWaterMarkPurchased() {
        // Kept in preferences, so the licence outlives restarts and the consumption of its
        // product.
        return prefs().getBoolean(KEY_ONE_TIME_WATERMARK, false);
    }

    /**
     * Records or clears the one-time licence. It is recorded only while billing reports the
     * one-time product bought.
     */
    public void updateOneTimeWaterMarkPreferences(boolean purchased) {
        // A true request is ignored unless mOwned holds the one-time SKU; false always clears the
        // flag.
        if (purchased && !ownsSku(StoreConstants.REMOVE_WATERMARK_ONCE)) {
            return;
        }
        prefs().edit().putBoolean(KEY_ONE_TIME_WATERMARK, purchased).apply();
    }

    /**
     * Consumes the one-time product in billing, so it can be bought again.
     */
    public void consumeOneTimeWaterMark() {
        StoreProduct product = getProductForID(StoreConstants.REMOVE_WATERMARK_ONCE);
        // Consumed only while billing reports it bought; onConsumed then drops it from mOwned.
        if (product != null && ownsSku(product.getProductId())) {
            mStore.consumeProduct(product);
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /* StoreHelper.StoreCallback: billing results from Store */

    @Override
    public Context getContext() {
        StoreHelper.IUIStoreCallback callback = mUiCallback;
        return callback != null ? callback.getContext() : mContext;
    }

    @Override
    public void onPurchased(Purchase purchase) {
        synchronized (mOwned) {
            // Added before updateStoreInfo, so the flags and the screen see the item at once.
            mOwned.add(purchase.getSku());
        }
        updateStoreInfo();
        StoreProduct product = getProductForID(purchase.getSku());
        // A SKU missing from the catalogue stays owned but gets no validation and no screen
        // callback.
        if (product == null) {
            return;
        }
        // A new purchase drops any earlier validation result and is checked again.
        product.mValidationState = null;
        validate(product);
        StoreHelper.IUIStoreCallback callback = mUiCallback;
        if (callback != null) {
            callback.onPurchase(product);
        }
    }

    @Override
    public void onCancelled(StoreProduct product) {
        StoreHelper.IUIStoreCallback callback = mUiCallback;
        // The screen receives a cancellation as an error for that product.
        if (callback != null) {
            callback.onError(product);
        }
    }

    @Override
    public void onConsumed(Purchase purchase) {
        synchronized (mOwned) {
            // Removed, so a consumable reads not owned and can be bought again.
            mOwned.remove(purchase.getSku());
        }
        updateStoreInfo();
        StoreProduct product = getProductForID(purchase.getSku());
        StoreHelper.IUIStoreCallback callback = mUiCallback;
        if (callback != null && product != null) {
            callback.onConsumed(product);
        }
    }

    @Override
    public void onFailed(Purchase purchase, BillingResult billingResult) {
        // Without a Purchase the last requested product is named; it is null if no purchase was
        // started.
        StoreProduct product = purchase != null ? getProductForID(purchase.getSku()) : mPendingProduct;
        StoreHelper.IUIStoreCallback callback = mUiCallback;
        if (callback != null) {
            callback.onFailed(product, billingResult.getCode());
        }
    }

    @Override
    public void onFetchInfoFailed() {
        StoreHelper.IUIStoreCallback callback = mUiCallback;
        if (callback != null) {
            // Ownership stays as last known; only the screen hears of the failure.
            callback.onStoreInfoFetchComplete(false);
        }
    }

    /**
     * Each inventory lists everything billing reports bought, so it replaces the owned set.
     * Products whose receipt was found invalid stay out of it.
     */
    @Override
    public void onProductInfoAvailable(Inventory inventory) {
        // Built apart and swapped in under the lock, so no check sees a half-filled set. Only
        // catalogue SKUs can enter it.
        Set<String> owned = new HashSet<>();
        for (StoreProduct product : getProducts()) {
            ProductDetails details = inventory.getProducts().get(product.getProductId());
            if (details != null) {
                // Prices are set for every product the inventory describes, bought or not.
                product.setPrice(details.getPrice(), details.getPriceCurrencyCode(), details.getPriceAmountMicros());
            }
            if (inventory.hasPurchase(product.getProductId()) && product.mValidationState != ValidationState.STATE_INVALID) {
                owned.add(product.getProductId());
                product.setPurchaseDate(inventory.getPurchase(product.getProductId()).getPurchaseTime());
            }
        }
        synchronized (mOwned) {
            mOwned.clear();
            mOwned.addAll(owned);
        }
        // Set even when nothing is owned.
        mSynced = true;
        updateStoreInfo();
        // Every owned product is validated on each inventory, so a receipt found invalid later
        // still removes it.
        for (StoreProduct product : getPurchasedProduct()) {
            validate(product);
        }
        StoreHelper.IUIStoreCallback callback = mUiCallback;
        if (callback != null) {
            callback.onStoreInfoFetchComplete(true);
        }
    }

    @Override
    public void onProductUpdateCompletion() {
        StoreHelper.IUIStoreCallback callback = mUiCallback;
        if (callback != null) {
            // Reports success to the screen without touching ownership.
            callback.onStoreInfoFetchComplete(true);
        }
    }
}
