/*
 * Sends purchase details to a validation server in the background and reports a ValidationState
 * per SKU. validate skips products already judged valid or invalid and SKUs already in flight,
 * records the SKU in a shared queue, builds a JSON body and hands a ValidateThread to a
 * single-thread executor. The worker posts the body, maps status.responseCode to a state, and
 * calls the inner listener, which removes the SKU from the queue and forwards the result to the
 * caller's weakly held listener. After release no new work runs and late results are dropped.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store;

import android.content.Context;
import android.os.Build;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.HttpUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.analytics.AnalyticsTracker;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.device.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptValidator {
    private static final int RESPONSE_CODE_INVALID = 400;
    private static final int RESPONSE_CODE_VALID = 200;
    /**
     * One worker, so requests are posted one at a time in the order validate queued them.
     */
    private static final int THREAD_COUNT = 1;
    private static final boolean VERBOSE = false;
    private static final String KEY_OS_VERSION = "osVersion";
    private static final String KEY_SUPER_PROPERTY = "superProperty";
    private static final String KEY_MIX_PANEL_ID = "mixPanelId";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_CAMPAIGN = "campaign";
    private static final String RECEIPT_TYPE_SUBSCRIPTION = "subscription";
    private static final String KEY_PRODUCT_NAME = "product";
    private static final String KEY_PRICE = "price";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_STATUS = "status";
    private static final String KEY_RESPONSE_CODE = "responseCode";
    private static final String KEY_RECEIPT_TYPE = "receiptType";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String TAG = "ReceiptValidator";

    /**
     * Held weakly so the validator does not keep the caller's listener alive; once that listener
     * is collected, results are silently dropped.
     */
    private WeakReference<IValidationListener> mCallback;
    private ExecutorService mExecutorService;

    /**
     * SKUs with a request in flight; every access happens inside synchronized(mRequestQueue),
     * which makes the check-then-add in validate atomic.
     */
    private final List<String> mRequestQueue;
    public static final String JSON_DATA =
            "{\"orderId\":\"GPA.0000-0000-0000-00000\"," +
                    "\"packageName\":\"com.example.videoapp\"," +
                    "\"productId\":\"com.example.videoapp.prosubscription_6months\"," +
                    "\"purchaseTime\":1544504692302,\"purchaseState\":0," +
                    "\"developerPayload\":\"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBcom.example.videoapp.prosubscription_6months\"," +
                    "\"purchaseToken\":\"PURCHASE_TOKEN_PLACEHOLDER\"," +
                    "\"autoRenewing\":true}";

    /**
     * Same as JSON_DATA except that autoRenewing is the string "true" rather than a boolean.
     */
    public static final String JSON_DATA_ERROR =
            "{\"orderId\":\"GPA.0000-0000-0000-00000\"," +
                    "\"packageName\":\"com.example.videoapp\"," +
                    "\"productId\":\"com.example.videoapp.prosubscription_6months\"," +
                    "\"purchaseTime\":1544504692302,\"purchaseState\":0," +
                    "\"developerPayload\":\"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBcom.example.videoapp.prosubscription_6months\"," +
                    "\"purchaseToken\":\"PURCHASE_TOKEN_PLACEHOLDER\"," +
                    "\"autoRenewing\":\"true\"}";


    /**
     * Same as JSON_DATA except for the purchaseToken value.
     */
    public static final String JSON_DATA_INVALID =
            "{\"orderId\":\"GPA.0000-0000-0000-00000\"," +
                    "\"packageName\":\"com.example.videoapp\"," +
                    "\"productId\":\"com.example.videoapp.prosubscription_6months\"," +
                    "\"purchaseTime\":1544504692302,\"purchaseState\":0," +
                    "\"developerPayload\":\"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBcom.example.videoapp.prosubscription_6months\"," +
                    "\"purchaseToken\":\"INVALID_PURCHASE_TOKEN_PLACEHOLDER\"," +
                    "\"autoRenewing\":true}";

    /**
     * A response in the shape parseResult reads; its status.responseCode of 200 maps to
     * STATE_VALID.
     */
    public static final String RESULT = "{\"data\":{\"kind\":\"androidpublisher#subscriptionPurchase\",\"startTimeMillis\":\"1544504692302\",\"expiryTimeMillis\":\"1544505587461\"," +
            "\"autoRenewing\":false,\"priceCurrencyCode\":\"INR\",\"priceAmountMicros\":\"430000000\",\"countryCode\":\"IN\",\"developerPayload\":\"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBcom.example.videoapp.prosubscription_6months\"," +
            "\"cancelReason\":0,\"userCancellationTimeMillis\":\"1544505400037\",\"cancelSurveyResult\":{\"cancelSurveyReason\":0,\"userInputCancelReason\":\"Test\"},\"orderId\":\"GPA.0000-0000-0000-00000\",\"purchaseType\":0},\"status\":{\"responseCode\":200,\"status\":\"OK\"}}";


    ReceiptValidator(IValidationListener callbackInstance) {
        mRequestQueue = new Vector<>();
        mCallback = new WeakReference<IValidationListener>(callbackInstance);
        mExecutorService = Executors.newFixedThreadPool(THREAD_COUNT);
    }

    private IValidationListener mValidationListener = new IValidationListener() {
        @Override
        public void onValidationCompleted(String product, ValidationState result) {
            // Runs on the executor thread, not the caller's. The SKU is removed first, so a later
            // validate for it can resend even when the forward below fails because the listener
            // was collected or release cleared the reference.
            synchronized (mRequestQueue) {
                mRequestQueue.remove(product);
                try {
                    IValidationListener callback = mCallback.get();
                    callback.onValidationCompleted(product, result);
                } catch (Exception ignore) {
                }
            }
        }
    };

    void validate(Context context, StoreProduct product, String user, String mixPanelId, String campaignName, String sourceName) {
        synchronized (mRequestQueue) {
            // A settled answer is final; STATE_UNKNOWN and any other state are sent again.
            if (product.mValidationState == ValidationState.STATE_VALID || product.mValidationState == ValidationState.STATE_INVALID)
                return;
            String sku = product.getProductId();
            // A second request for a SKU still in flight is ignored, so at most one post per SKU
            // is pending.
            if (mRequestQueue.contains(sku))
                return;
            mRequestQueue.add(sku);
            String data;
            try {
                data = bundleData(context, product, user, mixPanelId, campaignName, sourceName);
                ValidateThread validateThread = new ValidateThread(sku, data, mValidationListener);
                // execute throws once release has shut the executor down, and that exception is
                // swallowed here.
                mExecutorService.execute(validateThread);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * shutdown lets already submitted requests finish but rejects new ones; their results reach
     * the inner listener, which then finds no callback and drops them.
     */
    void release() {
        try {
            mCallback = null;
            mExecutorService.shutdown();
        } catch (Exception ignore) {
        }
    }

    private static class ValidateThread implements Runnable {
        /**
         * Points at the validator's inner listener, which the validator holds strongly, so it
         * stays reachable while the validator is.
         */
        private WeakReference<IValidationListener> mCallback;
        private String mData;
        private String mProductId;

        ValidateThread(String productId, String data, IValidationListener callback) {
            mProductId = productId;
            mData = data;
            mCallback = new WeakReference<IValidationListener>(callback);
        }

        @Override
        public void run() {
            try {
                IValidationListener callback = mCallback.get();
                ValidationState result = validate(mProductId, mData);
                callback.onValidationCompleted(mProductId, result);
            } catch (Exception ignore) {
            }
        }

        /**
         * Posts mData to the validation endpoint; any network or parsing exception becomes
         * STATE_UNKNOWN.
         */
        private ValidationState validate(String fileName, String data) {
            try {
                String result = HttpUtils.postForText("https://store.validation.example/validate", mData);
                return parseResult(result);
            } catch (Exception ignore) {
                return ValidationState.STATE_UNKNOWN;
            }
        }
    }

    private static ValidationState parseResult(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // Example: {"status":{"responseCode":400}} gives STATE_INVALID, while other codes, a
            // missing status object or non-JSON text give STATE_UNKNOWN.
            int responseCode = (int) object.getJSONObject(KEY_STATUS).getInt(KEY_RESPONSE_CODE);
            switch (responseCode) {
                case RESPONSE_CODE_VALID:
                    return ValidationState.STATE_VALID;
                case RESPONSE_CODE_INVALID:
                    return ValidationState.STATE_INVALID;
                default:
                    return ValidationState.STATE_UNKNOWN;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ValidationState.STATE_UNKNOWN;
        }
    }

    /**
     * Builds the request body from device, app and analytics details plus the product's id, price
     * and purchase data; org.json's put removes a key whose value is null, so a null campaign or
     * source is left out rather than sent.
     */
    private static String bundleData(Context context, StoreProduct product, String user, String mixPanelId, String campaignName, String sourceName) throws JSONException {
        JSONObject data = new JSONObject();
        data.put(KEY_DEVICE_ID, user);
        data.put(KEY_APP_VERSION, DeviceInfo.getVersionName(context));
        data.put(KEY_OS_VERSION, Build.VERSION.RELEASE);
        data.put(KEY_MIX_PANEL_ID, mixPanelId);
        data.put(KEY_SUPER_PROPERTY, AnalyticsTracker.getInstance(context).getSuperProperties());
        data.put(KEY_CAMPAIGN, campaignName);
        data.put(KEY_SOURCE, sourceName);
        data.put(KEY_PRODUCT_NAME, product.getProductId());
        data.put(KEY_PRICE, product.getPrice());
        // receiptType is added only for SKUs listed in StoreConstants.sSubscriptions; other
        // purchases carry no receipt type.
        if (StoreConstants.sSubscriptions.contains(product.getProductId()))
            data.put(KEY_RECEIPT_TYPE, RECEIPT_TYPE_SUBSCRIPTION);
        // the purchase as billing reported it to the product
        data.put("purchaseTime", product.getPurchaseDate());
        data.put("priceCurrencyCode", product.getPriceCurrencyCode());
        data.put("priceAmountMicros", product.getPriceAmountInMicros());
        return data.toString();
    }


    public interface IValidationListener {
        void onValidationCompleted(String sku, ValidationState result);
    }
}
