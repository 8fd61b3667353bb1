package com.dravivia.onlinehelp.widget;

/**
 * A promotion card in a chat message: title, text, picture and the page it opens. The presenter
 * fills it under the server's names; the two chat lists read it under their own.
 */
public class RichText {
    public String title;
    public String brief;
    public String img;
    public String jumpUrl;

    public String getContent() {
        return brief;
    }

    public String getImageUrl() {
        return img;
    }

    public String getLink() {
        return jumpUrl;
    }

    public String getRichTextTitle() {
        return title;
    }

    public String getRichTextContent() {
        return brief;
    }

    public String getRichTextImage() {
        return img;
    }

    public String getRichTextJumpUrl() {
        return jumpUrl;
    }
}
