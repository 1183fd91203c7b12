/*
 * Holds product details and purchases in two maps keyed by SKU, so adding a second entry with the
 * same SKU replaces the first.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	Map<String, ProductDetails> productMap = new HashMap<>();
	Map<String, Purchase> purchaseMap = new HashMap<>();

	public Purchase getPurchase(String productId) {
		return purchaseMap.get(productId);
	}

	public boolean hasPurchase(String productId) {
		return purchaseMap.containsKey(productId);
	}

	/**
	 * Collects the SKUs of stored purchases whose item type equals the given type, in the map's
	 * iteration order, which is unspecified.
	 */
	List<String> getSkusByType(String type){
		List<String> result = new ArrayList<>();
		for(Purchase purchase: purchaseMap.values()){
			if(purchase.getItemType().equals(type)){
				result.add(purchase.getSku());
			}
		}
		return result;
	}

	public void addProduct(ProductDetails pd) {
		productMap.put(pd.getSku(), pd);
	}

	public void addPurchase(Purchase purchase) {
		purchaseMap.put(purchase.getSku(), purchase);
	}

	public Map<String, ProductDetails> getProducts(){
		return productMap;
	}
}
