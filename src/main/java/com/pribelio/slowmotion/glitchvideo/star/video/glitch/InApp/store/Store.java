/*
 * Wraps a BillingHelper so callers can ask for product details, subscription details, purchases
 * and consumption before or after billing setup finishes, with every outcome reported through one
 * StoreCallback. Requests that arrive before setup succeeds, or while the helper is marked
 * disposed, are stored as type-tagged PurchaseInfo entries in mRequestObject. The setup listener
 * later drains that list: it runs each entry if setup succeeded, or answers it with a failure or
 * cancel callback if setup failed. Call setupStoreHelper before anything that uses mHelper
 * directly, and pass activity results to handleActivityResult so purchase flows can complete.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.billing.BillingHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.billing.BillingResult;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.billing.Inventory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.billing.Purchase;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.billing.PurchaseInfo;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps at most one BillingHelper in mHelper at a time; disposeStoreHelper drops it, and
 * setupStoreInfo builds a new one only when mHelper is null.
 */
public class Store implements StoreHelper{
    private static final String TAG = "Store";

    // Inventory returned by the last product info query.
    private Inventory mInventory;

    // Listener for the purchased items check.
    BillingHelper.QueryInventoryFinishedListener mGotInventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        // Target of queryInventoryAsync for both checkForPurchasedItem and
        // getListOfUserPurchasedItems.
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }
        }
    };

    // Listener that's called when we finish querying the product details
    BillingHelper.QueryInventoryFinishedListener mQueryFinishedListener = new BillingHelper.QueryInventoryFinishedListener() {
        // Shared by product and subscription detail queries, so a success from either replaces
        // mInventory with that query's result before the callback sees it.
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

            // Is it a failure?
            if (result.isFailure()) {
                Log.e(TAG, "onQueryInventoryFinished: fail "+result.getMessage());
                mCallback.onFetchInfoFailed();
                return;
            }
            // Caching the inventory here is what lets consumeProduct later find the Purchase for a
            // product id.
            mInventory = inventory;
            mCallback.onProductInfoAvailable(inventory);
        }
    };

    // Callback for when a purchase is finished
    BillingHelper.PurchaseFinishedListener mPurchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {
        public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {

            // A null purchase counts as failure even when the result reports success, so
            // onPurchased always gets a non-null Purchase while onFailed may get null.
            if (result.isFailure() || purchase==null) {
                mCallback.onFailed(purchase, result);
                return;
            }
            mCallback.onPurchased(purchase);
        }

    };

    /**
     * The context argument is not kept; mContext stays null until setupStoreHelper, and
     * setupStoreInfo then falls back to the application context.
     */
    public Store(Context context, StoreCallback callback){
        mCallback = callback;
    }

    /**
     * Storing the context first makes setupStoreInfo build the helper with it; if a helper already
     * exists, no new one is created.
     */
    public void setupStoreHelper(Context context) {
        mContext = context;
        setupStoreInfo();
    }
    /**
     * True only after the setup listener reports success; each request method checks it to choose
     * between running at once and queueing.
     */
    private boolean mSetUpComplete = false;


    /**
     * Ends any running async operation before disposing. mContext is cleared only if no
     * BillingException is thrown, but mHelper is always nulled, so the next setupStoreInfo builds
     * a fresh helper.
     */
    public void disposeStoreHelper(){
        mSetUpComplete = false;
        if (mHelper != null) {
            try {
                mHelper.endAsyncOperation();
                mHelper.dispose();
                mContext = null;
            } catch (BillingHelper.BillingException exception) {
                exception.printStackTrace();
            }
        }
        mHelper = null;
    }



    private static final boolean VERBOSE = false;
    BillingHelper mHelper;
    Context mContext;
    private static final String api_key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Set by the setup listener together with mSetUpComplete; true after a failed setup.
     */
    private boolean IS_ERROR;


    /**
     * Does nothing while mHelper is non-null, so repeated calls never start a second setup; a
     * restart must call disposeStoreHelper first, as restartIAhelper does.
     */
    private void setupStoreInfo() {
        if (mHelper == null) {
            mSetUpComplete = false;
            Context context;
            // Without a context from setupStoreHelper, the helper is built on the application
            // context, and mContext itself stays null.
            if (null == mContext) {
                context = AADazzleApplication.getAppContext();
            } else {
                context = mContext;
            }
            mHelper = new BillingHelper(context, api_key);
            try {
                mHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                    public void onIabSetupFinished(BillingResult result) {
                        // On failure the queue is still drained, so waiting requests get a failure
                        // or cancel callback instead of staying queued.
                        if (!result.isSuccess()) {
                            IS_ERROR = true;
                            mSetUpComplete = false;
                            checkForRequestQueue();
                            return;
                        }
                        // The flag must be set before draining so checkForRequestQueue takes its
                        // execute branch.
                        mSetUpComplete = true;
                        IS_ERROR = false;
                        checkForRequestQueue();
                    }
                });
            } catch (NullPointerException exception) {
                exception.printStackTrace();
            }
        }
    }
    /**
     * Created lazily by whichever method queues first; entries are taken from the front, so they
     * run in the order they were added.
     */
    private ArrayList<PurchaseInfo> mRequestObject;
    // Request types: 0 product info, 1 purchase, 2 consume, 3 subscription info
    private void checkForRequestQueue() {
        // An exception from any dispatch or callback is swallowed here; it ends the loop and
        // leaves the remaining entries in the list.
        try {
            if (null != mRequestObject) {
                if (mSetUpComplete) {
                    while (mRequestObject.size() > 0) {
                        PurchaseInfo purchaseInfo = mRequestObject.remove(0);

                        if (purchaseInfo.requestType == 0) {
                            executeProductInfoRequest(purchaseInfo.skus);
                        } else if (purchaseInfo.requestType == 1) {
                            beginPurchageProduct(purchaseInfo.getProduct());
                        } else if (purchaseInfo.requestType == 2) {
                            consumeProduct(purchaseInfo.getProduct());
                        } else if (purchaseInfo.requestType == 3) {
                            executeSubscribeInfoRequest(purchaseInfo.skus);
                        }

                    }
                } else {
                    // Setup failed, so each entry is answered instead of run: info requests (0 and
                    // 3) get onFetchInfoFailed, purchase and consume (1 and 2) get onCancelled,
                    // and the list ends empty.
                    while (mRequestObject.size() > 0) {
                        PurchaseInfo purchaseInfo = mRequestObject.remove(0);
                        if (purchaseInfo.requestType == 0) {
                            mCallback.onFetchInfoFailed();
                        } else if (purchaseInfo.requestType == 1) {
                            mCallback.onCancelled(purchaseInfo.getProduct());
                        } else if (purchaseInfo.requestType == 2) {
                            mCallback.onCancelled(purchaseInfo.getProduct());
                        } else if (purchaseInfo.requestType == 3) {
                            mCallback.onFetchInfoFailed();
                        }
                    }
                }
            }
        } catch (Exception exception) {

        }

    }

    /**
     * Same three-way choice as executeProductInfoRequest, but queued entries get type 3.
     */
    private void executeSubscribeInfoRequest(List<String> skus) {
        try {
            if (mSetUpComplete) {
                if (mHelper.mDisposed) {
                    restartIAhelper();
                    if (mRequestObject == null) {
                        mRequestObject = new ArrayList<>();
                    }
                    mRequestObject.add(new PurchaseInfo(3, skus));
                } else {
                    mHelper.endAsyncOperation();
                    // The SKUs go in the third argument here, while executeProductInfoRequest
                    // passes them in the second; both results arrive at mQueryFinishedListener.
                    mHelper.queryProductDetailsAsync(true, null, skus, mQueryFinishedListener);
                }
            } else {
                if (mRequestObject == null) {
                    mRequestObject = new ArrayList<>();
                }
                mRequestObject.add(new PurchaseInfo(3, skus));
            }
        } catch (BillingHelper.BillingException exception) {
            exception.printStackTrace();
        }
    }

    private void getListOfUserPurchasedItems() {
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (BillingHelper.BillingException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Not queued like the other requests: it calls mHelper directly, so setup must already have
     * created the helper.
     */
    @Override
    public void checkForPurchasedItem() {
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (BillingHelper.BillingException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * A disposed helper is rebuilt and the purchase queued as type 1, to be launched once the new
     * setup reports success.
     */
    @Override
    public void purchaseProduct(StoreProduct product) {
        if (mSetUpComplete) {
            if (mHelper.mDisposed) {
                disposeStoreHelper();
                setupStoreInfo();
                if (mRequestObject == null) {
                    mRequestObject = new ArrayList<>();
                }
                mRequestObject.add(new PurchaseInfo(1, product));
            } else {
                beginPurchageProduct(product);
            }
        } else {
            if (mRequestObject == null) {
                mRequestObject = new ArrayList<>();
            }
            mRequestObject.add(new PurchaseInfo(1, product));
        }
    }

    /**
     * The cast below needs mContext to be an Activity; if mContext is null, the callback's context
     * is used. Any failure, including a context that is not an Activity, is reported as
     * onCancelled rather than onFailed.
     */
    private void beginPurchageProduct(StoreProduct product) {
        try {
            if (mContext == null) {
                mContext = mCallback.getContext();
            }
            if (mHelper != null) {
                mHelper.endAsyncOperation();
            }
            // The payload is DEVELOPER_PAYLOAD followed by the product id, so each product sends a
            // distinct payload string.
            mHelper.launchPurchaseFlow((Activity) mContext, product.getProductId(), 10001,
                    mPurchaseFinishedListener, DEVELOPER_PAYLOAD + product.getProductId());

        } catch (BillingHelper.BillingException exception) {
            exception.printStackTrace();
            mCallback.onCancelled(product);
        } catch (ClassCastException exception) {
            exception.printStackTrace();
            mCallback.onCancelled(product);
        } catch (Exception exception) {
            exception.printStackTrace();
            mCallback.onCancelled(product);
        }
    }

    /**
     * Differs from beginPurchageProduct: it sends DEVELOPER_PAYLOAD without the product id, does
     * not fetch a context from the callback, and catches only BillingException.
     */
    private void begin(StoreProduct product) {

        try {
            if (mHelper != null) {
                mHelper.endAsyncOperation();
            }
            mHelper.launchPurchaseFlow((Activity) mContext, product.getProductId(), 10001,
                    mPurchaseFinishedListener, DEVELOPER_PAYLOAD);
        } catch (BillingHelper.BillingException exception) {
            exception.printStackTrace();
            mCallback.onCancelled(product);
        }
    }

    private static final String DEVELOPER_PAYLOAD = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIB";

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false when no helper exists, for example after disposeStoreHelper, so the caller
        // handles the result itself.
        if (null != mHelper) {
            return mHelper.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }


    /**
     * Three cases: a ready helper runs the query now, a disposed one is restarted and the request
     * queued as type 0, and before setup completes the request is only queued.
     */
    @Override
    public void getProductInfo(List<String> skus) {
        if (mSetUpComplete) {
            if (mHelper.mDisposed) {
                restartIAhelper();
                addToRequestQueue(skus, 0);
            } else {
                executeProductInfoRequest(skus);
            }
        } else {
            addToRequestQueue(skus, 0);
        }
    }


    /**
     * Same as getProductInfo, but with type 3 and executeSubscribeInfoRequest.
     */
    public void getProductInfoForSubScription(List<String> skus) {
        if (mSetUpComplete) {
            if (mHelper.mDisposed) {
                restartIAhelper();
                addToRequestQueue(skus, 3);
            } else {
                executeSubscribeInfoRequest(skus);
            }
        } else {
            addToRequestQueue(skus, 3);
        }
    }

    /**
     * Disposing first nulls mHelper, which is what lets setupStoreInfo build a new one; setup also
     * sets mSetUpComplete to false, so later requests queue until it finishes.
     */
    private void restartIAhelper() {
        disposeStoreHelper();
        setupStoreInfo();
    }


    /**
     * Rechecks setup and disposal because checkForRequestQueue calls it directly; queued entries
     * get type 0.
     */
    private void executeProductInfoRequest(final List<String> skus) {
        try {
            if (mSetUpComplete) {
                if (mHelper.mDisposed) {
                    restartIAhelper();
                    if (mRequestObject == null) {
                        mRequestObject = new ArrayList<>();
                    }
                    mRequestObject.add(new PurchaseInfo(0, skus));
                } else {
                    mHelper.endAsyncOperation();
                    for (String sku : skus) {

                    }
                    mHelper.queryProductDetailsAsync(true, skus, null, mQueryFinishedListener);
                }
            } else {
                if (mRequestObject == null) {
                    mRequestObject = new ArrayList<>();
                }
                mRequestObject.add(new PurchaseInfo(0, skus));
            }
        } catch (BillingHelper.BillingException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds an entry from a SKU list, so only the info request types (0 and 3) use it; purchase
     * and consume entries carry a StoreProduct instead.
     */
    private void addToRequestQueue(final List<String> skus, int requestType) {
        if (mRequestObject == null) {
            mRequestObject = new ArrayList<>();
        }
        PurchaseInfo purchaseInfo = new PurchaseInfo(requestType,skus);

        mRequestObject.add(purchaseInfo);
    }

    /**
     * Needs mInventory from an earlier successful product query to find the Purchase; if no
     * purchase is recorded for the product id, nothing is sent and no callback fires.
     */
    @Override
    public void consumeProduct(StoreProduct product) {
        try {
            if (mSetUpComplete) {
                if (mHelper.mDisposed) {
                    restartIAhelper();
                    if (mRequestObject == null) {
                        mRequestObject = new ArrayList<>();
                    }
                    mRequestObject.add(new PurchaseInfo(2, product));
                } else {

                    Purchase purchase = mInventory.getPurchase(product.getProductId());
                    if (null != purchase) {

                        // The outcome arrives at mConsumeFinishedListener, which on success also
                        // drains the queue.
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    }

                }
            } else {
                if (mRequestObject == null) {
                    mRequestObject = new ArrayList<>();
                }
                mRequestObject.add(new PurchaseInfo(2, product));
            }

        } catch (BillingHelper.BillingException exception) {
            // A BillingException re-queues the consume as type 2 so a later drain retries it; any
            // other exception is dropped without a callback.
            addRequestInQueue(product);
            exception.printStackTrace();
        } catch (Exception exception) {

        }
    }

    private void addRequestInQueue(StoreProduct product) {
        if (mRequestObject == null) {
            mRequestObject = new ArrayList<>();
        }
        mRequestObject.add(new PurchaseInfo(2, product));
    }

    /**
     * Like consumeProduct, but its listener ignores the outcome so no onConsumed fires, and a
     * disposed helper is not restarted, only queued.
     */
    public void consumeProductTest(StoreProduct product) {
        if (mSetUpComplete) {
            if (mHelper.mDisposed) {
                if (mRequestObject == null) {
                    mRequestObject = new ArrayList<>();
                }
                mRequestObject.add(new PurchaseInfo(2, product));
            } else {

                Purchase purchase = mInventory.getPurchase(product.getProductId());
                if (null != purchase) {
                    try {
                        mHelper.consumeAsync(purchase, new BillingHelper.ConsumeFinishedListener() {
                            @Override
                            public void onConsumeFinished(Purchase purchase, BillingResult result) {
                            }
                        });
                    } catch (BillingHelper.BillingException exception) {
                        exception.printStackTrace();
                    }
                }

            }
        } else {
            if (mRequestObject == null) {
                mRequestObject = new ArrayList<>();
            }
            mRequestObject.add(new PurchaseInfo(2, product));
        }
    }

    /**
     * True until the first successful product or subscription query stores an inventory.
     */
    public boolean isUpdatedRequired() {
        return mInventory == null;
    }

    @Override
    public void restoreProduct(StoreProduct product) {
    }




    @Override
    public void setStoreCallback(StoreCallback callback) {
    }

    // Called when consumption is complete
    BillingHelper.ConsumeFinishedListener mConsumeFinishedListener = new BillingHelper.ConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            // Only success is reported; after onConsumed the queue is drained again so requests
            // added in the meantime can run.
            if (result.isSuccess()) {
                mCallback.onConsumed(purchase);
                checkForRequestQueue();
            }
        }
    };
    /**
     * Set in the constructor and read by every listener and failure path.
     */
    private StoreCallback mCallback;

    private void consumeProduct() {
    }
}
