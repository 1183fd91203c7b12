package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for the in-app billing helper over the Play Store billing service, which is absent
 * here and is not rebuilt. It answers as a store where nothing was bought: setup succeeds, every
 * inventory and product query returns an empty Inventory (nothing owned, nothing priced), every
 * purchase flow ends with BILLING_UNAVAILABLE and no Purchase, and consuming finds nothing owned.
 * Results are posted to the main thread, as the service's answers arrive asynchronously.
 */
public class BillingHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static final String[] RESPONSE_MESSAGES = {"OK", "User canceled", "Unknown",
			"Billing unavailable", "Item unavailable", "Developer error", "Error",
			"Item already owned", "Item not owned"};

	public boolean mDisposed = false;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public BillingHelper(Context context, String base64PublicKey) {
	}

	public static String getResponseMessage(int code) {
		if (code >= 0 && code < RESPONSE_MESSAGES.length) {
			return RESPONSE_MESSAGES[code];
		}
		return code + ":Unknown";
	}

	public void startSetup(final SetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws BillingException {
		postInventory(listener);
	}

	public void queryProductDetailsAsync(boolean queryDetails, List<String> itemSkus, List<String> subsSkus,
										 QueryInventoryFinishedListener listener) throws BillingException {
		postInventory(listener);
	}

	private void postInventory(final QueryInventoryFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
								   final PurchaseFinishedListener listener, String payload) throws BillingException {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
						"No billing service to buy " + sku), null);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) throws BillingException {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, new BillingResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, null));
			}
		});
	}

	/**
	 * No purchase flow ever starts an activity here, so no result belongs to billing.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void endAsyncOperation() throws BillingException {
	}

	public void dispose() throws BillingException {
		mDisposed = true;
	}

	/**
	 * The name Store catches; the error itself is the package's BillingException.
	 */
	public static class BillingException extends com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.billing.BillingException {
		public BillingException(int response, String message) {
			super(response, message);
		}
	}

	public interface SetupFinishedListener {
		void onIabSetupFinished(BillingResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}

	public interface PurchaseFinishedListener {
		void onIabPurchaseFinished(BillingResult result, Purchase purchase);
	}

	public interface ConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, BillingResult result);
	}
}
