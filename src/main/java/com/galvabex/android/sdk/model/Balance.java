/*
 * Pairs a BillType with a float balance; the constructor sets both, setters replace them, and
 * toString prints them together.
 */
package com.galvabex.android.sdk.model;

import com.galvabex.android.sdk.internal.BillType;

public class Balance {

	private BillType payType;
	private float balance;
	
	public Balance(BillType payType, float balance) {
		this.payType = payType;
		this.balance = balance;
	}

	public BillType getPayType() {
		return payType;
	}

	public void setPayType(BillType payType) {
		this.payType = payType;
	}

	public float getBalance() {
		return balance;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}

	@Override
	public String toString() {
		return "Balance [payType=" + payType + ", balance=" + balance + "]";
	}
	
}
