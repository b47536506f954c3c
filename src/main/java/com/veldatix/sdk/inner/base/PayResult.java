/*
 * Collects a verified payment's details through setters. Each field starts from a non-null default
 * (price "0", send false, the rest empty strings), so a partly filled result still reads back
 * without nulls.
 */
package com.veldatix.sdk.inner.base;

/**
 * A verified payment as the game hears of it. send is the server's isSend flag.
 */
public class PayResult {
	private String uid = "";
	/**
	 * Price is held as a string and defaults to "0", not to an empty string.
	 */
	private String price = "0";
	private String productId = "";
	private String orderId = "";
	private String payType = "";
	private String currencyType = "";
	private String extension = "";
	/**
	 * Mirrors the server's isSend flag and stays false until setSend is called.
	 */
	private boolean send;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPayType() {
		return payType;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setSend(boolean send) {
		this.send = send;
	}

	public boolean isSend() {
		return send;
	}
}
