/*
 * Holds one purchase's Google Play fields, parsed once in the constructor, plus game fields that
 * only the setters fill. The raw JSON and the signature are kept unchanged so they can be passed
 * on, and the copy constructor duplicates every field, the game ones included.
 */
package com.galvabex.android.sdk.iabutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play purchase, read from the purchase data JSON and its signature as Google Play hands
 * them over. The SDK also fills in the order's game fields (server, source, role, currency,
 * cparam) before it builds the developer payload from them.
 */
public class Purchase {
	private String mOrderId;
	private String mSku;
	private String mDeveloperPayload;
	private String mToken;
	private String mOriginalJson;
	private String mSignature;

	private String mGName;
	private String mServerId;
	private String mSource;
	private String mUID;
	private String mCurrency;
	private String mCparam;

	/**
	 * Every field starts null.
	 */
	public Purchase() {

	}

	/**
	 * Copies field by field; the copy shares the same String objects.
	 */
	public Purchase(Purchase purchase) {
		mOrderId = purchase.mOrderId;
		mSku = purchase.mSku;
		mDeveloperPayload = purchase.mDeveloperPayload;
		mToken = purchase.mToken;
		mOriginalJson = purchase.mOriginalJson;
		mSignature = purchase.mSignature;
		mGName = purchase.mGName;
		mServerId = purchase.mServerId;
		mSource = purchase.mSource;
		mUID = purchase.mUID;
		mCurrency = purchase.mCurrency;
		mCparam = purchase.mCparam;
	}

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		// Throws JSONException only when the text is not a JSON object; missing keys do not throw.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// optString returns an empty string for a missing key, so a purchase without a token reads
		// as empty and consume rejects it.
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
		// Kept verbatim next to its signature, not rebuilt from the parsed fields.
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public void setSku(String sku) {
		// Replaces the productId read from the JSON; Inventory keys by whatever this holds when
		// the purchase is added.
		mSku = sku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public void setmGName(String gName) {
		mGName = gName;
	}

	public String getServerId() {
		return mServerId;
	}

	public void setServerId(String serverId) {
		mServerId = serverId;
	}

	public String getSource() {
		return mSource;
	}

	public void setSource(String source) {
		mSource = source;
	}

	public String getUID() {
		return mUID;
	}

	public void setUID(String uID) {
		mUID = uID;
	}

	public String getCurrency() {
		return mCurrency;
	}

	public void setCurrency(String currency) {
		mCurrency = currency;
	}

	public String getCparam() {
		return mCparam;
	}

	public void setCparam(String cparam) {
		mCparam = cparam;
	}

	@Override
	public String toString() {
		return "Purchase(sku:" + mSku + "):" + mOriginalJson;
	}
}
