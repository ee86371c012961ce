/*
 * Describes one top-up in progress: the order id being charged, the BillType channel, the float
 * amount of this deposit and a Balance object. The constructor sets all four fields, setters
 * replace them one at a time, and toString embeds the Balance's own toString text.
 */
package com.galvabex.android.sdk.model;

import com.galvabex.android.sdk.internal.BillType;

public class Deposit {

	// 订单号(正在充值的账单 id)
	private String orderId;
	
	// 支付渠道
	private BillType payType;
	
	// 本次充值的金额
	private float deposit;
	
	// 余额
	private Balance balance;

	/**
	 * Stores balance by reference, so later changes to that Balance object show through
	 * getBalance.
	 */
	public Deposit(String orderId, BillType payType, float deposit,
			Balance balance) {
		super();
		this.orderId = orderId;
		this.payType = payType;
		this.deposit = deposit;
		this.balance = balance;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public BillType getPayType() {
		return payType;
	}

	public void setPayType(BillType payType) {
		this.payType = payType;
	}

	public float getDeposit() {
		return deposit;
	}

	public void setDeposit(float deposit) {
		this.deposit = deposit;
	}

	public Balance getBalance() {
		return balance;
	}

	public void setBalance(Balance balance) {
		this.balance = balance;
	}

	@Override
	public String toString() {
		return "Deposit [orderId=" + orderId + ", payType=" + payType
				+ ", deposit=" + deposit + ", balance=" + balance + "]";
	}
}
