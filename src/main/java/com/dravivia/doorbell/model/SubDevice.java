/*
 * Plain record of one sub-device kind's image names, set only through setters; subId, the only
 * field with a getter, is the lookup key and reads 0 until setSubId runs.
 */
package com.dravivia.doorbell.model;

/**
 * Images of one sub-device kind from the server's device configs ("sub"), found by sub id.
 */
public class SubDevice {

    private int subId;
    private String chatImg;
    private String iconImg;
    private String otaImg;
    private String productImg;
    private String singleImg;
    private String sortImg;

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public void setChatImg(String chatImg) {
        this.chatImg = chatImg;
    }

    public void setIconImg(String iconImg) {
        this.iconImg = iconImg;
    }

    public void setOtaImg(String otaImg) {
        this.otaImg = otaImg;
    }

    public void setProductImg(String productImg) {
        this.productImg = productImg;
    }

    public void setSingleImg(String singleImg) {
        this.singleImg = singleImg;
    }

    public void setSortImg(String sortImg) {
        this.sortImg = sortImg;
    }
}
