package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item as billing reports it: the item type ("inapp" or "subs") and the purchase JSON,
 * whose productId is the SKU and purchaseTime the time of purchase.
 */
public class Purchase {
	String itemType;
	String sku;
	long purchaseTime;

	public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
		this.itemType = itemType;
		JSONObject object = new JSONObject(jsonPurchaseInfo);
		this.sku = object.getString("productId");
		this.purchaseTime = object.optLong("purchaseTime");
	}

	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}
}
