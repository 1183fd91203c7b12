/*
 * Parses one product entry of a billing JSON response into the SKU, formatted price, currency code
 * and price in micros that the store shows and prices with.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one SKU as billing reports it: productId, price, price_currency_code and price_amount_micros.
 */
public class ProductDetails {
	String itemType;
	String sku;
	String price;
	String currencyCode;
	long priceAmountMicros;

	public ProductDetails(String itemType, String json) throws JSONException {
		this.itemType = itemType;
		JSONObject object = new JSONObject(json);
		// getString throws JSONException when productId is absent, so no object is built without a
		// SKU.
		this.sku = object.getString("productId");
		this.price = object.optString("price", null);
		this.currencyCode = object.optString("price_currency_code", null);
		// Micros are millionths of the currency unit, so 1990000 means 1.99; 0 when absent.
		this.priceAmountMicros = object.optLong("price_amount_micros");
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public String getPriceCurrencyCode() {
		return currencyCode;
	}

	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}
}
