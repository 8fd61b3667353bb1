/*
 * Mutable snapshot of a device's last reported state, written field by field through setters and
 * read by getters with no checks or conversion. Several getters are aliases over one field:
 * getRssi and getWifiRssi read rssi; getTfVolume, getTFVolume, getSdTotal and getTotalMb read
 * tfVolume; getTfFreeSpace, getTFFreeSpace, getSdRemain and getRemainMb read tfFreeSpace;
 * getMotionState and getSwitchState read switchState. One setter therefore updates every alias at
 * once, and renaming or splitting such a field changes all of its readers. Apart from
 * batteryLevel, unset numbers read 0 and objects null.
 */
package com.dravivia.doorbell.model;

import com.dravivia.doorbell.DoorbellApplication;

import org.json.JSONArray;

/**
 * What the phone last heard from one device, as DeviceStore keeps it: the properties it reported
 * (PIR, Wi-Fi, versions, MAC) and its info reports (battery, SD card, LED). Each value is kept
 * once under the names the screens read it by (ssid/wifiName, tfVolume/sdTotal/totalMb, ...).
 */
public class DeviceInfo {

    private int pir;
    private String ssid;
    private int rssi;
    private String firmwareVer;
    private String mcuVer;
    private String wifiIc;
    private int wifiDtim;
    private int wifiPm;
    private String serverIp;
    private int wifiChannel;
    private String mac;
    /**
     * Each new instance starts at DoorbellApplication.batteryUnknown instead of Java's 0, so
     * callers can tell "not reported yet" from a real reading by comparing with that constant.
     */
    private int batteryLevel = DoorbellApplication.batteryUnknown;
    private int tfVolume;
    private int tfFreeSpace;
    /**
     * The setter keeps the given JSONArray itself, not a copy, so changes made to that array later
     * show here.
     */
    private JSONArray resetCounts;
    private int ledMode;
    private String mcuPowerupTime;
    private int apNatType;
    private int ringVolume;
    private int switchState;
    private String name;
    private String version;
    private int changeCount;
    private int failCount;

    /**
     * Getter and setter names differ in some pairs (getPirLevel/setPir, getWifiName/setSsid,
     * getLedLevel/setLedMode), but each pair reads and writes the same single field.
     */
    public int getPirLevel() {
        return pir;
    }

    public void setPir(int pir) {
        this.pir = pir;
    }

    public String getWifiName() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getRssi() {
        return rssi;
    }

    public int getWifiRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getFirmwareVersion() {
        return firmwareVer;
    }

    public void setFirmwareVer(String firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    public String getMcuVersion() {
        return mcuVer;
    }

    public void setMcuVer(String mcuVer) {
        this.mcuVer = mcuVer;
    }

    public void setWifiIc(String wifiIc) {
        this.wifiIc = wifiIc;
    }

    public void setWifiDtim(int wifiDtim) {
        this.wifiDtim = wifiDtim;
    }

    public void setWifiPm(int wifiPm) {
        this.wifiPm = wifiPm;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setWifiChannel(int wifiChannel) {
        this.wifiChannel = wifiChannel;
    }

    public String getMacAddress() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Low byte the level in percent, high byte not 0 on line power;
     * DoorbellApplication.batteryUnknown until the device reported it.
     */
    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Returns the same packed value as getBatteryLevel, unchanged; e.g. 356 (0x164) reads as 100
     * percent (low byte 0x64) on line power (high byte 1), while plain 100 means 100 percent on
     * battery.
     */
    public int getBatteryRaw() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    // ---- SD card size and free space ----

    public int getTfVolume() {
        return tfVolume;
    }

    public int getTFVolume() {
        return tfVolume;
    }

    public int getSdTotal() {
        return tfVolume;
    }

    public int getTotalMb() {
        return tfVolume;
    }

    public void setTfVolume(int tfVolume) {
        this.tfVolume = tfVolume;
    }

    public int getTfFreeSpace() {
        return tfFreeSpace;
    }

    public int getTFFreeSpace() {
        return tfFreeSpace;
    }

    public int getSdRemain() {
        return tfFreeSpace;
    }

    public int getRemainMb() {
        return tfFreeSpace;
    }

    public void setTfFreeSpace(int tfFreeSpace) {
        this.tfFreeSpace = tfFreeSpace;
    }

    public void setResetCounts(JSONArray resetCounts) {
        this.resetCounts = resetCounts;
    }

    public int getLedLevel() {
        return ledMode;
    }

    public void setLedMode(int ledMode) {
        this.ledMode = ledMode;
    }

    public void setMcuPowerupTime(String mcuPowerupTime) {
        this.mcuPowerupTime = mcuPowerupTime;
    }

    public void setApNatType(int apNatType) {
        this.apNatType = apNatType;
    }

    public int getRingVolume() {
        return ringVolume;
    }

    public void setRingVolume(int ringVolume) {
        this.ringVolume = ringVolume;
    }

    public int getMotionState() {
        return switchState;
    }

    public int getSwitchState() {
        return switchState;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public int getChangeCount() {
        return changeCount;
    }

    public int getFailCount() {
        return failCount;
    }
}
