/*
 * Plain mutable record of one model's capabilities: image names, feature flags and numeric
 * settings, each stored by its setter exactly as given, with no checks or derived values. Until a
 * setter runs, flags read false, numbers 0 and strings null, so a freshly made instance reports
 * every feature off and every setting as 0.
 */
package com.dravivia.doorbell.model;

/**
 * What one model can do, from configs.json or the server (matched by oem against the device model), or the per-model defaults of DoorbellApplication.findOrCreateDeviceConfig.
 */
public class DeviceConfig {

    /**
     * The key a config is matched by; it stays null until setOem runs, so any comparison against
     * it has to allow for null.
     */
    private String oem;
    private String iconImg;
    private String productImg;
    private String sortImg;
    private String otaImg;
    private boolean pir;
    private boolean card;
    private boolean ring;
    private boolean cloudStorage;
    private int intercom;
    private int motionType;
    private int motionLevel;
    private int motionValue;
    private int resolution;
    private int changeNet;
    private int deviceType;
    private String[] cloudProducts;

    public String getOem() {
        return oem;
    }

    public void setOem(String oem) {
        this.oem = oem;
    }

    public void setIconImg(String iconImg) {
        this.iconImg = iconImg;
    }

    public void setProductImg(String productImg) {
        this.productImg = productImg;
    }

    public void setSortImg(String sortImg) {
        this.sortImg = sortImg;
    }

    public void setOtaImg(String otaImg) {
        this.otaImg = otaImg;
    }

    public boolean isPir() {
        return pir;
    }

    public void setPir(boolean pir) {
        this.pir = pir;
    }

    public boolean isCard() {
        return card;
    }

    public void setCard(boolean card) {
        this.card = card;
    }

    public boolean isRing() {
        return ring;
    }

    public void setRing(boolean ring) {
        this.ring = ring;
    }

    public boolean isCloudStorage() {
        return cloudStorage;
    }

    public void setCloudStorage(boolean cloudStorage) {
        this.cloudStorage = cloudStorage;
    }

    public int getIntercom() {
        return intercom;
    }

    public void setIntercom(int intercom) {
        this.intercom = intercom;
    }

    public int getMotionType() {
        return motionType;
    }

    public void setMotionType(int motionType) {
        this.motionType = motionType;
    }

    public void setMotionLevel(int motionLevel) {
        this.motionLevel = motionLevel;
    }

    public void setMotionValue(int motionValue) {
        this.motionValue = motionValue;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getChangeNet() {
        return changeNet;
    }

    public void setChangeNet(int changeNet) {
        this.changeNet = changeNet;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Keeps the caller's array itself rather than a copy, so later changes to that array show
     * through this config.
     */
    public void setCloudProducts(String[] cloudProducts) {
        this.cloudProducts = cloudProducts;
    }
}
