package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store;

import android.content.Context;
import android.content.Intent;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.billing.BillingResult;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.billing.Inventory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.billing.Purchase;

import java.util.List;

/**
 * Results arrive asynchronously through StoreCallback rather than as return values.
 */
public interface StoreHelper {

    /**
     * To fetch available product information like sku,price
     * @param skuList list of SKUs for given product
     */
    void getProductInfo(List<String> skuList);

    /**
     * To fetch purchased product detail
     */
    void checkForPurchasedItem();

    /**
     * initiate product purchase process
     * @param product to be purchased
     */
    void purchaseProduct(StoreProduct product);

    /**
     * handle other process like un-purchased product
     * @param product to be restore
     */
    void restoreProduct(StoreProduct product);

    /**
     * Consume product after purchase
     * user can purchase product again after consumption
     * @param product to be consumed
     */
    void consumeProduct(StoreProduct product);

    /**
     * process in app billing activity  result
     * @param requestCode billing request code
     * @param resultCode billing result code
     * @param data result data
     * @return request was an in-app billing purchase
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * set Store callback
     * @param iabCallback call back for in app billing update
     */
    void setStoreCallback(StoreCallback iabCallback);

    /**
     * Interface for in app billing process
     */
    interface StoreCallback {
        /**
         * Store falls back to this when it holds no context of its own at purchase time, and casts
         * it to Activity.
         */
        Context getContext();

        /**
         * raised when In app billing purchase process complete
         * @param purchase contains purchase info for processed product
         */
        void onPurchased(Purchase purchase);

        /**
         * raised when In app billing purchase process is cancelled by user
         * @param product to be purchased
         */
        void onCancelled(StoreProduct product);

        /**
         * raised when In app billing consume process complete
         * @param purchase contains consume info for product
         */
        void onConsumed(Purchase purchase);

        /**
         * raised when In app billing purchase fails
         * @param purchase purchase info, may be null
         * @param billingResult result of the purchase
         */
        void onFailed(Purchase purchase, BillingResult billingResult);
        /**
         * Also raised for queued info requests when billing setup fails.
         */
        void onFetchInfoFailed();
        /**
         * The same inventory is cached by Store for later consume lookups.
         */
        void onProductInfoAvailable(Inventory inventory);
        void onProductUpdateCompletion();
    }

    /**
     * Interface for store process
     */
    interface IUIStoreCallback {
        /**
         * raised when In app billing fetch available product info complete
         * @param isFetchSuccessful true for success
         */
        void onStoreInfoFetchComplete(boolean isFetchSuccessful);

        /**
         * raised when In app billing purchase process complete
         * @param product to be purchased
         */
        void onPurchase(StoreProduct product);

        /**
         * raised when In app billing consume process complete
         * @param product to be consumed
         */
        void onConsumed(StoreProduct product);

        /**
         * raised when In app billing reports an error
         * @param product product concerned
         */
        void onError(StoreProduct product);

        Context getContext();

        void onFailed(StoreProduct storeProduct, int response);
    }
}
