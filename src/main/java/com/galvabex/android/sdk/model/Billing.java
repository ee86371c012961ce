/*
 * Holds one payment order, both as the game fills it in before paying and as it comes back from
 * the server. Requests are built through the field constructors or the setters. Responses become
 * Billing objects through the static parse methods, which read returnCode and returnMsg from the
 * top level of the JSON and the order details from its returnObjs member. The copy constructor
 * duplicates an existing order field by field, and toString prints every field on its own line.
 */
package com.galvabex.android.sdk.model;

import com.galvabex.android.sdk.internal.BillType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Billing {

	/**
	 * Starts at 0 for every new instance; in this class only setStatus and the copy constructor
	 * change it.
	 */
	private int     status      = 0;
	private BillType    billType;   // 支付方式
	
	private String	serverId;       // 游戏服务器ID
	private String 	gameRoleId;     // 游戏游戏角色ID
    private String 	productId;      // 产品(道具/物品)ID
	private String 	extraData;      // 透传参数
	
    private String	productName;    // 产品(道具/物品)名字
    private String	price;          // 产品(道具/物品)单价
   
    
    /**
     * 第三方平台订单
     */
    private String 	tdpOrderId;
    
    /**
     * IAB 订单
     */
    private String  iabOrderId;
    
    private String  orderId;
    private String 	isSandbox;
    private String 	spid;

    private String errorCode;
    private String errorInfo;
    private String productType;      // 产品类型
    private int amount;
    private long timestamp;
    private String  currency;
    private String  payMoney;
    private String  cparam;
    
    public Billing() {
    	
    }
    
    /**
     * Copies all 21 fields through the setters. The Strings are shared rather than duplicated,
     * which is harmless because Strings are immutable. A null argument throws NullPointerException
     * at the first getter call.
     */
    public Billing(Billing otherBilling) {
		this.setAmount(otherBilling.getAmount());
		this.setBillType(otherBilling.getBillType());
		this.setCparam(otherBilling.getCparam());
		this.setCurrency(otherBilling.getCurrency());
		
		this.setErrorCode(otherBilling.getErrorCode());
		this.setErrorInfo(otherBilling.getErrorInfo());
		this.setExtraData(otherBilling.getExtraData());
		this.setGameRoleId(otherBilling.getGameRoleId());
		this.setIabOrderId(otherBilling.getIabOrderId());
		this.setIsSandbox(otherBilling.getIsSandbox());
		this.setOrderId(otherBilling.getOrderId());
		this.setPayMoney(otherBilling.getPayMoney());
		this.setPrice(otherBilling.getPrice());
		this.setProductId(otherBilling.getProductId());
		this.setProductName(otherBilling.getProductName());
		this.setProductType(otherBilling.getProductType());
		this.setServerId(otherBilling.getServerId());
		this.setSpid(otherBilling.getSpid());
		this.setStatus(otherBilling.getStatus());
		this.setTdpOrderId(otherBilling.getTdpOrderId());
		this.setTimestamp(otherBilling.getTimestamp());
	}

	/**
	 * Builds a purchase request. extraData is stored in both extraData and cparam, so either
	 * getter returns the same pass-through value; the parse methods likewise fill both from the
	 * response's cparam key. Every other field keeps its default: null for objects and 0 for
	 * numbers.
	 */
	public Billing(String serverId,
			String gameRoleId, String productId, String extraData,
			BillType billType) {
		super();
		this.serverId = serverId;
		this.gameRoleId = gameRoleId;
		this.productId = productId;
		this.extraData = extraData;
		this.cparam = extraData;
		this.billType = billType;
	}
	
    /**
     * Sets the ten listed fields, including both order ids and the sandbox flag as a String;
     * cparam, extraData and the response fields stay null.
     */
    public Billing(String serverId,
            String gameRoleId, String productId,
            String productName, String price, String tdpOrderId,
            BillType billType, String orderId, String isSandbox, String spid) {
    	
    	this.serverId = serverId;
    	this.gameRoleId = gameRoleId;
    	this.productId = productId;
    	this.productName = productName;
    	this.price = price;
    	this.tdpOrderId = tdpOrderId;
    	this.billType = billType;
    	this.orderId = orderId;
    	this.isSandbox = isSandbox;
    	this.spid = spid;
    }


	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTdpOrderId() {
		return tdpOrderId;
	}

	public void setTdpOrderId(String tdpOrderId) {
		this.tdpOrderId = tdpOrderId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getIsSandbox() {
		return isSandbox;
	}

	public void setIsSandbox(String isSandbox) {
		this.isSandbox = isSandbox;
	}

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getGameRoleId() {
		return gameRoleId;
	}

	public void setGameRoleId(String gameRoleId) {
		this.gameRoleId = gameRoleId;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(String payMoney) {
		this.payMoney = payMoney;
	}

	public String getCparam() {
		return cparam;
	}

	public void setCparam(String cparam) {
		this.cparam = cparam;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public BillType getBillType() {
		return billType;
	}
	
	public void setBillType(BillType billType) {
		this.billType = billType;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getIabOrderId() {
		return iabOrderId;
	}

	public void setIabOrderId(String iabOrderId) {
		this.iabOrderId = iabOrderId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Parses a single-order response. Missing string keys become empty strings and missing numbers
	 * become 0, because the opt methods supply defaults. A missing or non-object returnObjs,
	 * however, throws JSONException from getJSONObject. The error code and message are copied
	 * whatever their value; this method does not check them.
	 */
	public static Billing parseBilling(JSONObject resObject) throws Exception {
		Billing billing = new Billing();
		String  errorCode = resObject.optString("returnCode");
		String  errorInfo = resObject.optString("returnMsg");
		billing.setErrorCode(errorCode);
		billing.setErrorInfo(errorInfo);
		
		JSONObject retObject = resObject.getJSONObject("returnObjs");
		billing.setOrderId(retObject.optString("orderId"));
		billing.setProductType(retObject.optString("productType"));
		billing.setAmount(retObject.optInt("amount"));
		billing.setGameRoleId(retObject.optString("gameRoleId"));
		billing.setTimestamp(retObject.optLong("timestamp"));
		billing.setCurrency(retObject.optString("currency"));
		billing.setPayMoney(retObject.optString("payMoney"));
		billing.setCparam(retObject.optString("cparam"));
		// The same cparam value is written to both cparam and extraData, so code reading either
		// field sees it.
		billing.setExtraData(retObject.optString("cparam"));
	    return billing;
	}
	
	/**
	 * Parses a shorter response whose money key is pay_money rather than payMoney. Order fields
	 * are read only when returnCode is exactly the string "0". For any other code, including a
	 * missing one that optString turns into an empty string, the result carries just the code and
	 * message, and orderId, payMoney and currency stay null.
	 */
	public static Billing parseBilling2(JSONObject resObject) throws Exception {
		Billing billing   = new Billing();
		String  errorCode = resObject.optString("returnCode");
		String  errorInfo = resObject.optString("returnMsg");
		
		billing.setErrorCode(errorCode);
		billing.setErrorInfo(errorInfo);
		
		if("0".equals(errorCode)) {
			JSONObject retObject = resObject.optJSONObject("returnObjs");
			billing.setOrderId(retObject.optString("orderId"));
			billing.setPayMoney(retObject.optString("pay_money"));
			billing.setCurrency(retObject.optString("currency"));
		}
	    return billing;
	}
	
	/**
	 * Reads the same three order fields as parseBilling2, but without checking returnCode and with
	 * getJSONObject. A response lacking returnObjs therefore throws JSONException even when it
	 * reports an error.
	 */
	public static Billing parseBilling3(JSONObject jsonObject) throws Exception {
	    Billing billing  = new Billing();
		
		String  errorCode = jsonObject.optString("returnCode");
		String  errorInfo = jsonObject.optString("returnMsg");
	    billing.setErrorCode(errorCode);
	    billing.setErrorInfo(errorInfo);
		
		JSONObject orderInfo = jsonObject.getJSONObject("returnObjs");
		billing.setOrderId(orderInfo.optString("orderId"));
		billing.setPayMoney(orderInfo.optString("pay_money"));
		billing.setCurrency(orderInfo.optString("currency"));
		
		return billing;
	}
	
	
	/**
	 * Parses the raw text first, so malformed JSON throws JSONException before any order is read.
	 */
	public static List<Billing> parseOrders(String orderString) throws Exception {
		return 	parseOrders(new JSONObject(orderString));
	}
	
	/**
	 * Parses a list response whose returnObjs is an array, producing one Billing per element in
	 * array order. An empty array yields an empty list, and a missing or non-array returnObjs
	 * throws. Each element is read with the same keys as parseBilling.
	 */
	public static List<Billing> parseOrders(JSONObject resObject) throws Exception {
		List<Billing> billings = new ArrayList<Billing>();
		String  errorCode = resObject.optString("returnCode");
		String  errorInfo = resObject.optString("returnMsg");
		
		JSONArray retArray = resObject.getJSONArray("returnObjs");
		
		for(int i=0; i<retArray.length(); i++) {
			Billing billing = new Billing();
			JSONObject retObject = retArray.getJSONObject(i);
			// The top-level code and message belong to the whole response, so every Billing in the
			// list gets the same pair.
			billing.setErrorCode(errorCode);
			billing.setErrorInfo(errorInfo);
			billing.setOrderId(retObject.optString("orderId"));
			billing.setProductType(retObject.optString("productType"));
			billing.setAmount(retObject.optInt("amount"));
			billing.setGameRoleId(retObject.optString("gameRoleId"));
			billing.setTimestamp(retObject.optLong("timestamp"));
			billing.setCurrency(retObject.optString("currency"));
			billing.setPayMoney(retObject.optString("payMoney"));
			billing.setCparam(retObject.optString("cparam"));
			billing.setExtraData(retObject.optString("cparam"));
			
			billings.add(billing);
		}
		
	    return billings;
	}

	/**
	 * Lists every field on its own line; serverId comes last, out of declaration order.
	 */
	@Override
	public String toString() {
		return "Billing [status=" + status + ",\nbillType=" + billType
				+ ",\nproductId=" + productId + ",\nextraData=" + extraData
				+ ",\nproductName=" + productName + ",\nprice=" + price
				+ ",\ntdpOrderId=" + tdpOrderId + ",\niabOrderId=" + iabOrderId
				+ ",\norderId=" + orderId + ",\nisSandbox=" + isSandbox + ",\nspid="
				+ spid + ",\nerrorCode=" + errorCode + ",\nerrorInfo="
				+ errorInfo + ",\nproductType=" + productType + ",\namount="
				+ amount + ",\ngameRoleId=" + gameRoleId + ",\ntimestamp="
				+ timestamp + ",\ncurrency=" + currency + ",\npayMoney="
				+ payMoney + ",\ncparam=" + cparam + ",\nserverId=" + serverId
				+ "]\n";
	}

}
