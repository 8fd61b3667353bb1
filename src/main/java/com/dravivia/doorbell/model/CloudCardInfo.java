/*
 * Holds one cloud-storage card as read-only values: a serial, a redeemed flag, an image for each
 * state and a description. The class declares no constructor or setter that assigns them.
 */
package com.dravivia.doorbell.model;

/**
 * A cloud-storage card offered in customer-service chat, for one device serial.
 */
public class CloudCardInfo {

    private String sn;
    private boolean redeemed;
    private String imageUrl;
    private String redeemedImageUrl;
    private String description;

    public String getSn() {
        return sn;
    }

    public boolean isRedeemed() {
        return redeemed;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRedeemedImageUrl() {
        return redeemedImageUrl;
    }

    public String getDescription() {
        return description;
    }
}
