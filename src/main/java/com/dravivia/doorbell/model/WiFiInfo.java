/*
 * Holds one network from the doorbell's scan: its SSID, signal strength and security text, plus
 * whether the user picked it in the list. Only the SSID and the selection can be read back.
 */
package com.dravivia.doorbell.model;

/**
 * One network from the doorbell's hotspot scan (ap-list).
 */
public class WiFiInfo {

    private String ssid;
    private int rssi;
    private String security;
    private boolean selected;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
