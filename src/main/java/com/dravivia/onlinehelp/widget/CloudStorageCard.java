package com.dravivia.onlinehelp.widget;

/**
 * A cloud-storage gift card carried by a chat message. The message's text ("CODESN:" and the
 * card's serial) is the card's content and also its id, under which the card's details are
 * cached; the details (title, product, picture, whether it was redeemed) come from the server.
 */
public class CloudStorageCard {
    public String content;
    public boolean isVisible = true;
    public String productName;
    public String cardTitle;
    public boolean isExported;
    public String imageUrl;
    public String deviceId;

    /** Never null: a message without a card has an empty id. */
    public String getCardId() {
        return content == null ? "" : content;
    }
}
