/*
 * A Device is built in one of three ways: by fromJson from a device-list entry, by the no-argument
 * constructor plus setters, or from a Parcel through CREATOR. Many accessor names share one
 * backing field, so writing through any alias changes what every other alias reads. Capability
 * answers are not stored: each call goes through config(), which asks DoorbellApplication for a
 * DeviceConfig keyed by model and firmware version. Every role query reads the single owner flag.
 * Parceling writes the fields as three fixed-order arrays followed by two nullable int arrays, and
 * the Parcel constructor must read them back in that same order.
 */
package com.dravivia.doorbell.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravivia.doorbell.DoorbellApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One doorbell of the account. It travels between screens as the Parcelable "DEVICE_EXTRA" and
 * in device lists; the command socket sends state-only Devices (udid, state, mode).
 *
 * The serial is kept once and read or written as sn, udid, uuid, deviceId, deviceSn or id;
 * equals and hashCode go by it, so a probe holding only the serial finds the list entry. The
 * same holds for state/status, the work-state names (mode, connectMode, connectionState,
 * workStatus, workState), name/deviceName, timezone/timeZone and the notification mode names.
 * What a model can do (PIR, ring, SD card, intercom, ...) comes from its DeviceConfig.
 */
public class Device implements Parcelable {

    private String sn;
    private String name;
    private String model;
    private String alias;
    private String firmwareVersion;
    private String mcuVersion;
    private String downloadUrl;
    private String timezone;
    private String imageUrl;
    private String iconUrl;
    private String macAddress;
    private String ssid;
    private String password;
    private String ipAddress;
    private String cloudPlan;
    private String expireDate;
    private String region;
    private String token;
    private String bucketName;
    private String endpoint;
    private int status;
    private int mode;
    private int deviceType;
    private int needUpgrade;
    private int upgradeProgress;
    private int requiredAppVersion;
    private int notifyMode;
    private int pirLevel;
    private int ringVolume;
    /**
     * Starts at the same marker that fromJson uses when the battery key is absent, so both ways of
     * building a Device agree on an unknown level.
     */
    private int battery = DoorbellApplication.batteryUnknown;
    private int wifiSignal;
    private int sdCardTotalSize;
    private int sdCardFreeSize;
    private int sdCardStatus;
    private int unreadEventsCount;
    private int redDotCount;
    private int readyState;
    private int cloudState;
    private int cloudCycle;
    private int serviceDays;
    private int leftDays;
    private int cloudUpgradeState;
    private int topAdFlag;
    private int warnMode;
    private boolean owner;
    private boolean selected;
    /**
     * Independent of battery: nothing in this class derives it from the level. Only
     * setBatteryValid or unparceling changes it, and fromJson leaves it false.
     */
    private boolean batteryValid;
    private boolean needRefresh;
    /**
     * Both arrays may stay null. fromJson leaves them null when the key is missing, and a parcel
     * round trip keeps them null.
     */
    private int[] serviceTabs;
    private int[] unreadCounts;

    /**
     * Leaves every String field null. fromJson instead gives "" for most missing string keys.
     */
    public Device() {
    }

    /**
     * Builds a device from one entry of the account's device list (the server's reply, or the copy
     * kept by DoorbellApplication.saveDevicesJson). Keys: sn, name, model, alias, firmware_ver,
     * mcu_ver, download_url, need_upgrade, upgrade_progress, required_app_version, state, mode,
     * device_type, owner (1 = own device), notify_mode, pir_level, ring_volume, timezone, battery,
     * rssi, image_url, icon_url, mac, ssid, sd_size, sd_free_size, unread_count, red_dot_count,
     * ready_state, cloud_state, cloud_plan, cycle_days, service_days, left_days, exp_date,
     * cloud_upgrade_state, top_ad, warn_mode, region, token, bucket, endpoint, service_tabs and
     * unread_counts (int arrays). Missing keys keep the defaults.
     */
    public static Device fromJson(JSONObject jo) {
        Device d = new Device();
        // The serial alone falls back to null rather than "". A list entry without a serial
        // therefore yields a Device that equals only other serial-less devices.
        d.sn = jo.optString("sn", null);
        d.name = jo.optString("name", "");
        d.model = jo.optString("model", "");
        d.alias = jo.optString("alias", "");
        d.firmwareVersion = jo.optString("firmware_ver", "");
        d.mcuVersion = jo.optString("mcu_ver", "");
        d.downloadUrl = jo.optString("download_url", "");
        // optInt without a default returns 0 for a missing or non-numeric value, so the counters
        // and states read this way are 0 when absent.
        d.needUpgrade = jo.optInt("need_upgrade");
        d.upgradeProgress = jo.optInt("upgrade_progress");
        d.requiredAppVersion = jo.optInt("required_app_version");
        d.status = jo.optInt("state");
        d.mode = jo.optInt("mode");
        // This line must follow the model and firmware_ver lines, because config() reads both.
        // Placed there, the fallback type is the one for this entry's model rather than for an
        // empty model.
        d.deviceType = jo.optInt("device_type", d.config().getDeviceType());
        // Only an exact 1 counts. A value of 0, 2 or a missing key all produce a shared device.
        d.owner = jo.optInt("owner") == 1;
        d.notifyMode = jo.optInt("notify_mode");
        d.pirLevel = jo.optInt("pir_level");
        d.ringVolume = jo.optInt("ring_volume");
        d.timezone = jo.optString("timezone", "");
        d.battery = jo.optInt("battery", DoorbellApplication.batteryUnknown);
        d.wifiSignal = jo.optInt("rssi");
        d.imageUrl = jo.optString("image_url", "");
        d.iconUrl = jo.optString("icon_url", "");
        d.macAddress = jo.optString("mac", "");
        d.ssid = jo.optString("ssid", "");
        d.sdCardTotalSize = jo.optInt("sd_size");
        d.sdCardFreeSize = jo.optInt("sd_free_size");
        d.unreadEventsCount = jo.optInt("unread_count");
        d.redDotCount = jo.optInt("red_dot_count");
        // Unlike the other ints, readyState falls back to 1, not 0, when the key is absent.
        d.readyState = jo.optInt("ready_state", 1);
        d.cloudState = jo.optInt("cloud_state");
        d.cloudPlan = jo.optString("cloud_plan", "");
        d.cloudCycle = jo.optInt("cycle_days");
        d.serviceDays = jo.optInt("service_days");
        d.leftDays = jo.optInt("left_days");
        d.expireDate = jo.optString("exp_date", "");
        d.cloudUpgradeState = jo.optInt("cloud_upgrade_state");
        d.topAdFlag = jo.optInt("top_ad");
        d.warnMode = jo.optInt("warn_mode");
        d.region = jo.optString("region", "");
        d.token = jo.optString("token", "");
        d.bucketName = jo.optString("bucket", "");
        d.endpoint = jo.optString("endpoint", "");
        // Becomes null when the key is missing or holds something other than a JSON array.
        d.serviceTabs = intArray(jo.optJSONArray("service_tabs"));
        d.unreadCounts = intArray(jo.optJSONArray("unread_counts"));
        // password, ipAddress, sdCardStatus, selected, batteryValid and needRefresh have no key in
        // this method and keep their field defaults.
        return d;
    }

    private static int[] intArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        // The result is always as long as the JSON array. Entries that are not numbers become 0
        // through optInt, so [3, "x", 5] becomes {3, 0, 5}.
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optInt(i);
        }
        return values;
    }

    /**
     * The capabilities of this model and firmware: the loaded config whose oem is the model, or
     * the per-model defaults.
     */
    private DeviceConfig config() {
        // A null model is passed as "", while firmwareVersion is passed as it stands. Every
        // capability getter below calls this method, so each answer comes from a fresh lookup
        // rather than a stored value.
        return DoorbellApplication.findOrCreateDeviceConfig(model == null ? "" : model, firmwareVersion);
    }

    // ---- identity: one serial under every name the screens use ----

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        // setSn, setUdid, setUuid and setDeviceSn all write this one field. Changing the serial
        // while the Device is in a HashSet or is a HashMap key changes its hashCode, and the entry
        // can then no longer be found.
        this.sn = sn;
    }

    public String getUdid() {
        return sn;
    }

    public void setUdid(String udid) {
        this.sn = udid;
    }

    public String getUuid() {
        return sn;
    }

    public void setUuid(String uuid) {
        this.sn = uuid;
    }

    public String getDeviceId() {
        return sn;
    }

    public String getDeviceSn() {
        return sn;
    }

    public void setDeviceSn(String deviceSn) {
        this.sn = deviceSn;
    }

    public String getDeviceSN() {
        return sn;
    }

    /**
     * Returns the serial as well, the same string as getSn.
     */
    public String getId() {
        return sn;
    }

    // ---- names and images ----

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceName() {
        return name;
    }

    public void setDeviceName(String deviceName) {
        this.name = deviceName;
    }

    public String getAlias() {
        return alias;
    }

    public String getModel() {
        return model;
    }

    /**
     * getChipModel and getOem both return model, the string that config() uses as its lookup key.
     */
    public String getChipModel() {
        return model;
    }

    public String getOem() {
        return model;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The cover and the image are the same URL.
     */
    public String getCoverUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTypeIconUrl() {
        return iconUrl;
    }

    // ---- firmware ----

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * Returns the main firmware version. The MCU version is a separate field read by
     * getMcuVersion.
     */
    public String getVersion() {
        return firmwareVersion;
    }

    public String getMcuVersion() {
        return mcuVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getNeedUpgrade() {
        return needUpgrade;
    }

    public int getUpgradeProgress() {
        return upgradeProgress;
    }

    /**
     * Among the firmware fields, only upgradeProgress has a setter. The others change only through
     * fromJson or unparceling.
     */
    public void setUpgradeProgress(int upgradeProgress) {
        this.upgradeProgress = upgradeProgress;
    }

    public int getRequiredAppVersion() {
        return requiredAppVersion;
    }

    // ---- state (0 offline, 1 busy, 2 ready, 3 switching) and work state (5 busy, 6 upgrading) ----

    public int getStatus() {
        return status;
    }

    /**
     * setStatus and setState write the same field that getStatus and getState read.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getState() {
        return status;
    }

    public void setState(int state) {
        this.status = state;
    }

    public int getMode() {
        return mode;
    }

    /**
     * setMode, setConnectMode, setConnectionState and setWorkStatus all overwrite the value that
     * all five work-state getters return.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getConnectMode() {
        return mode;
    }

    public void setConnectMode(int connectMode) {
        this.mode = connectMode;
    }

    public int getConnectionState() {
        return mode;
    }

    public void setConnectionState(int connectionState) {
        this.mode = connectionState;
    }

    public int getWorkStatus() {
        return mode;
    }

    public void setWorkStatus(int workStatus) {
        this.mode = workStatus;
    }

    public int getWorkState() {
        return mode;
    }

    /**
     * Has no setter, so it comes only from fromJson (default 1) or a parcel.
     */
    public int getReadyState() {
        return readyState;
    }

    /**
     * Kind of product as DeviceConfig.deviceType: 0 other, 1 Argus, 2 Aston, Astro or Boston.
     */
    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    // ---- two-way intercom (1) or not (0), from the model's config ----

    public int getIntercomType() {
        // Looked up through config() on every call and never stored or parceled. An unparceled
        // Device recomputes it from its model and firmware.
        return config().getIntercom();
    }

    public int getTwoWayIntercom() {
        return getIntercomType();
    }

    public int getDeviceKind() {
        return getIntercomType();
    }

    // ---- role: only the owner changes settings and deletes recordings ----

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    /**
     * Every role query in this group returns the same owner flag, so setOwner alone changes them
     * all.
     */
    public boolean hasOperator() {
        return owner;
    }

    public boolean canEditSettings() {
        return owner;
    }

    public boolean canModify() {
        return owner;
    }

    public boolean canModifySettings() {
        return owner;
    }

    public boolean isSettingEditable() {
        return owner;
    }

    public boolean isRecordable() {
        return owner;
    }

    public boolean hasHistory() {
        return owner;
    }

    public boolean supportsSdDelete() {
        return owner;
    }

    /**
     * The owner's device is removed by its id alone, and the device is told; a shared one is
     * removed for this app install only.
     */
    public boolean usesDeviceDetailUrl() {
        return owner;
    }

    // ---- capabilities of the model ----

    public boolean isSupportPir() {
        // Each PIR and motion-setting alias below delegates to this method, so they all follow one
        // config answer.
        return config().isPir();
    }

    public boolean isPirSupported() {
        return isSupportPir();
    }

    public boolean supportsPirSetting() {
        return isSupportPir();
    }

    public boolean isPirCapable() {
        return isSupportPir();
    }

    public boolean supportsPir() {
        return isSupportPir();
    }

    public boolean hasPirEvents() {
        return isSupportPir();
    }

    public boolean isMotionSupported() {
        return isSupportPir();
    }

    public boolean hasMotionSetting() {
        return isSupportPir();
    }

    public boolean isMotionSettingSupported() {
        return isSupportPir();
    }

    public boolean supportsMotionSettings() {
        return isSupportPir();
    }

    /**
     * The notification-setting queries below delegate here too, so a model without ring support
     * reports no notification settings.
     */
    public boolean isRingSupported() {
        return config().isRing();
    }

    public boolean supportsDoorbell() {
        return isRingSupported();
    }

    public boolean hasDoorbellEvents() {
        return isRingSupported();
    }

    public boolean hasNotifySwitch() {
        return isRingSupported();
    }

    public boolean hasNotifySetting() {
        return isRingSupported();
    }

    public boolean isNotifySupported() {
        return isRingSupported();
    }

    public boolean supportsNotifySettings() {
        return isRingSupported();
    }

    /**
     * hasSdCard and isTfCardEnabled follow this config answer. sdCardStatus is stored separately
     * and not consulted.
     */
    public boolean isSupportSDCard() {
        return config().isCard();
    }

    public boolean hasSdCard() {
        return isSupportSDCard();
    }

    public boolean isTfCardEnabled() {
        return isSupportSDCard();
    }

    public int getCloudSupport() {
        // Turns the config's boolean into 1 for cloud storage and 0 for none.
        return config().isCloudStorage() ? 1 : 0;
    }

    public int getMotionDetectionType() {
        return config().getMotionType();
    }

    /**
     * 0 for 720p, 1 for 1080p.
     */
    public int getResolution() {
        return config().getResolution();
    }

    /**
     * 0 the network cannot be changed, 1 only from the app over the current network, 2 also in
     * hotspot (AP) mode.
     */
    public int getChangeNetworkSupport() {
        return config().getChangeNet();
    }

    /**
     * getConnectType and getNetworkMode both return the change-network value described above.
     */
    public int getConnectType() {
        return getChangeNetworkSupport();
    }

    public int getNetworkMode() {
        return getChangeNetworkSupport();
    }

    // ---- settings: notification bits (1 ring, 2 motion, 3 or 255 both), PIR level, volume ----

    public int getNotifyMode() {
        // All five notification aliases read this one field. Having no setter, it is set only by
        // fromJson or unparceling.
        return notifyMode;
    }

    public int getNotifyState() {
        return notifyMode;
    }

    public int getNotificationMode() {
        return notifyMode;
    }

    public int getNotification() {
        return notifyMode;
    }

    public int getArmMode() {
        return notifyMode;
    }

    /**
     * getMotionSensitivity and getPirDefault return this same stored level.
     */
    public int getPirLevel() {
        return pirLevel;
    }

    public int getMotionSensitivity() {
        return pirLevel;
    }

    public int getPirDefault() {
        return pirLevel;
    }

    public int getRingVolume() {
        return ringVolume;
    }

    public void setRingVolume(int ringVolume) {
        this.ringVolume = ringVolume;
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * setTimezone and setTimeZone write the same field.
     */
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getTimeZone() {
        return timezone;
    }

    public void setTimeZone(String timeZone) {
        this.timezone = timeZone;
    }

    // ---- battery: low byte the level, high byte not 0 on line power ----

    public int getBattery() {
        // getBattery and getBatteryRaw both return the packed value unchanged. This class never
        // splits it into its bytes.
        return battery;
    }

    public int getBatteryRaw() {
        return battery;
    }

    /**
     * Stores the whole value as given, including any high byte.
     */
    public void setBatteryLevel(int batteryLevel) {
        this.battery = batteryLevel;
    }

    /**
     * Reads the separate batteryValid flag, not the battery value.
     */
    public boolean hasBattery() {
        return batteryValid;
    }

    public void setBatteryValid(boolean batteryValid) {
        this.batteryValid = batteryValid;
    }

    // ---- network and storage ----

    public int getWifiSignal() {
        return wifiSignal;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    /**
     * setPassword and setWifiPassword write the same field.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setWifiPassword(String wifiPassword) {
        this.password = wifiPassword;
    }

    /**
     * Has no getter in this class, and the value is carried through the parcel.
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getSdCardTotalSize() {
        return sdCardTotalSize;
    }

    public int getSdCardFreeSize() {
        return sdCardFreeSize;
    }

    public void setSdCardStatus(int sdCardStatus) {
        this.sdCardStatus = sdCardStatus;
    }

    public String getRegion() {
        return region;
    }

    public String getToken() {
        return token;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getEndpoint() {
        return endpoint;
    }

    // ---- list badges ----

    public int getUnreadEventsCount() {
        return unreadEventsCount;
    }

    public int getRedDotCount() {
        return redDotCount;
    }

    public int[] getUnreadCounts() {
        return unreadCounts;
    }

    public int[] getServiceTabs() {
        return serviceTabs;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    // ---- cloud storage ----

    /**
     * 1 while a cloud plan is bought for the device.
     */
    public int getCloudState() {
        return cloudState;
    }

    public int getCloudStorageStatus() {
        return cloudState;
    }

    public int getCloudPurchased() {
        return cloudState;
    }

    public int getBuyState() {
        return cloudState;
    }

    public String getCloudPlan() {
        return cloudPlan;
    }

    /**
     * Days the cloud keeps recordings.
     */
    public int getCloudCycle() {
        return cloudCycle;
    }

    public int getCloudDays() {
        return cloudCycle;
    }

    /**
     * Writes the field read by both getCloudCycle and getCloudDays.
     */
    public void setCycleDays(int cycleDays) {
        this.cloudCycle = cycleDays;
    }

    public void setServiceDays(int serviceDays) {
        this.serviceDays = serviceDays;
    }

    /**
     * serviceDays has a setter but no getter in this class.
     */
    public int getDaysLeft() {
        return leftDays;
    }

    public void setLeftDays(int leftDays) {
        this.leftDays = leftDays;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpDate(String expDate) {
        this.expireDate = expDate;
    }

    public int getCloudUpgradeState() {
        return cloudUpgradeState;
    }

    public int getTopAdFlag() {
        return topAdFlag;
    }

    public int getWarnMode() {
        return warnMode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof, so a subclass instance can compare equal. All fields other than the
        // serial are ignored, so two copies with different states are equal.
        if (!(o instanceof Device)) {
            return false;
        }
        String other = ((Device) o).sn;
        // Null-aware: two devices with null serials are equal to each other.
        return sn == null ? other == null : sn.equals(other);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: the same serial gives the same hash, and a null serial
        // hashes to 0.
        return sn == null ? 0 : sn.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array order defines the parcel layout. Index i here is read back as s[i] in
        // Device(Parcel), so a new String field must go at the same position in both places.
        dest.writeStringArray(new String[]{sn, name, model, alias, firmwareVersion, mcuVersion,
                downloadUrl, timezone, imageUrl, iconUrl, macAddress, ssid, password, ipAddress,
                cloudPlan, expireDate, region, token, bucketName, endpoint});
        // These 24 ints are read back as n[0] through n[23] in exactly this order.
        dest.writeIntArray(new int[]{status, mode, deviceType, needUpgrade, upgradeProgress,
                requiredAppVersion, notifyMode, pirLevel, ringVolume, battery, wifiSignal,
                sdCardTotalSize, sdCardFreeSize, sdCardStatus, unreadEventsCount, redDotCount,
                readyState, cloudState, cloudCycle, serviceDays, leftDays, cloudUpgradeState,
                topAdFlag, warnMode});
        // Read back as b[0] to b[3]: owner, selected, batteryValid, needRefresh.
        dest.writeBooleanArray(new boolean[]{owner, selected, batteryValid, needRefresh});
        // Parcel.writeIntArray accepts null and writes a marker, and createIntArray turns that
        // marker back into null.
        dest.writeIntArray(serviceTabs);
        dest.writeIntArray(unreadCounts);
    }

    protected Device(Parcel in) {
        // Reads in write order: strings, ints, booleans, then the two nullable arrays. Reading in
        // any other order would assign values to the wrong fields.
        String[] s = in.createStringArray();
        sn = s[0];
        name = s[1];
        model = s[2];
        alias = s[3];
        firmwareVersion = s[4];
        mcuVersion = s[5];
        downloadUrl = s[6];
        timezone = s[7];
        imageUrl = s[8];
        iconUrl = s[9];
        macAddress = s[10];
        ssid = s[11];
        password = s[12];
        ipAddress = s[13];
        cloudPlan = s[14];
        expireDate = s[15];
        region = s[16];
        token = s[17];
        bucketName = s[18];
        endpoint = s[19];
        int[] n = in.createIntArray();
        status = n[0];
        mode = n[1];
        deviceType = n[2];
        needUpgrade = n[3];
        upgradeProgress = n[4];
        requiredAppVersion = n[5];
        notifyMode = n[6];
        pirLevel = n[7];
        ringVolume = n[8];
        battery = n[9];
        wifiSignal = n[10];
        sdCardTotalSize = n[11];
        sdCardFreeSize = n[12];
        sdCardStatus = n[13];
        unreadEventsCount = n[14];
        redDotCount = n[15];
        readyState = n[16];
        cloudState = n[17];
        cloudCycle = n[18];
        serviceDays = n[19];
        leftDays = n[20];
        cloudUpgradeState = n[21];
        topAdFlag = n[22];
        warnMode = n[23];
        boolean[] b = in.createBooleanArray();
        owner = b[0];
        selected = b[1];
        batteryValid = b[2];
        needRefresh = b[3];
        serviceTabs = in.createIntArray();
        unreadCounts = in.createIntArray();
    }

    /**
     * Android looks up this field by name to rebuild a Device from a Parcel. newArray returns an
     * array whose slots are all null.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
