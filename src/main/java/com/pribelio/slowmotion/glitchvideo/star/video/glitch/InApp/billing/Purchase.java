package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item as billing reports it: the item type ("inapp" or "subs") and the purchase JSON,
 * whose productId is the SKU.
 */
public class Purchase {
	String itemType;
	String sku;
	long purchaseTime;

	public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
		this.itemType = itemType;
		this.sku = new JSONObject(jsonPurchaseInfo).getString("productId");
		this.purchaseTime = new JSONObject(jsonPurchaseInfo).optLong("purchaseTime", 0);
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}
}
