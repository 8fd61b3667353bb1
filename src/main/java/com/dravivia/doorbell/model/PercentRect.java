/*
 * Plain holder for one box and its confidence, stored as given with no range check; to draw it,
 * scale each value by the view size, e.g. a width of 50 on a 640-pixel-wide view spans 320 pixels.
 */
package com.dravivia.doorbell.model;

/**
 * A detected object's box in percent (0-100) of the picture, drawn over the playing video.
 */
public class PercentRect {

    private int x;
    private int y;
    private int width;
    private int height;
    private int confidence;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }
}
