/*
 * Mutable holder for one payment order: platform user id, price and order ids as strings, a JSON
 * callback payload and a handled flag. Every string field starts non-null ("0" for price, "1" for
 * payType, "" for the rest), but the setters store whatever they are given, null included.
 * toString builds JSON-shaped text by hand.
 */
package com.veldatix.sdk.inner.base;

import org.json.JSONObject;

public class PayOrder {
    private String uid = "";// 平台用户id
    private String price = "0";
    private String gameOrderId = ""; // 游戏发起订单时自带的订单号
    private String orderId = ""; // 平台的订单号
    private String productId = "";
    private String currencyType = ""; // 币种类型
    private String payType = "1";
    private JSONObject callbackInfo; // 客户端用于回调的数据
    private String extension = ""; // 用户自定义信息
    /**
     * Starts false; only setHandled changes it.
     */
    private boolean handled;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCallbackInfo(JSONObject callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public boolean isHandled() {
        return handled;
    }

    public String getUid() {
        return uid;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public JSONObject getCallbackInfo() {
        return callbackInfo;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getExtension() {
        return extension;
    }

    public String getPayType() {
        return payType;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Values are placed between quotes exactly as they are. A price of "9.99" appears as
     * "price":"9.99", and callbackInfo is inserted as its own text inside quotes, or as null when
     * unset.
     */
    @Override
    public String toString() {
        return "{"
                + "\"uid\":\"" + uid + "\","
                + "\"price\":\"" + price + "\","
                + "\"gameOrderId\":\"" + gameOrderId + "\","
                + "\"orderId\":\"" + orderId + "\","
                + "\"productId\":\"" + productId + "\","
                + "\"payType\":\"" + payType + "\","
                + "\"currencyType\":\"" + currencyType + "\","
                + "\"callbackInfo\":\"" + callbackInfo + "\","
                + "\"extension\":\"" + extension + "\""
                + "}";
    }
}
