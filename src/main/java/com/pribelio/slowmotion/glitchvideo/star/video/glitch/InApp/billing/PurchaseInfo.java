/*
 * Describes a purchase request: a request type plus either one store product or a list of SKUs,
 * depending on the constructor used; the other stays null.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.billing;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;

import java.util.List;

public class PurchaseInfo {
	public int requestType = -1;
	public List<String> skus;
	private StoreProduct product;

	public StoreProduct getProduct() {
		return product;
	}

	public PurchaseInfo(int type, StoreProduct target) {
		requestType = type;
		this.product = target;
	}

	public PurchaseInfo(int type, List<String> skus){
		requestType = type;
		this.skus = skus;
	}
}
