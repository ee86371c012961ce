/*
 * Collects owned purchases keyed by product id, in the order they were added;
 * IabHelper.queryPurchases fills it.
 */
package com.galvabex.android.sdk.iabutil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases Google Play reports as owned, by product ID.
 */
public class Inventory {
	/**
	 * A second purchase with the same sku replaces the first but keeps its place in the order.
	 */
	private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}

	/**
	 * Null when the sku is not owned.
	 */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	/**
	 * Both list getters return fresh copies, so changes by callers do not reach the map.
	 */
	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}
}
