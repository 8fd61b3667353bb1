/*
 * Plain record of one product's image names, written through setters only; productId, the one
 * field with a getter, is what a lookup compares. It reads 0 until setProductId runs, and the
 * image names stay null until set.
 */
package com.dravivia.doorbell.model;

/**
 * Images of one product from the server's device configs ("images"), found by product id.
 */
public class ProductImage {

    private String chatImg;
    private String iconImg;
    private String netImg;
    private String otaImg;
    private String productImg;
    private String singleImg;
    private String sortImg;
    private int productId;

    public void setChatImg(String chatImg) {
        this.chatImg = chatImg;
    }

    public void setIconImg(String iconImg) {
        this.iconImg = iconImg;
    }

    public void setNetImg(String netImg) {
        this.netImg = netImg;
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

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
