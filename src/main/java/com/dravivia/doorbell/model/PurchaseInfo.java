/*
 * Plain record of one pending purchase: the device it is for, its order id, purchase token,
 * package name, SKU and an int status. Every field has a getter and setter that store and return
 * the value as given, with no validation; strings start null and status 0.
 */
package com.dravivia.doorbell.model;

/**
 * A Play purchase of cloud storage that the server has not confirmed yet.
 */
public class PurchaseInfo {

    private String deviceSN;
    private String orderID;
    private String purchaseToken;
    private String packageName;
    private String sku;
    private int status;

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
