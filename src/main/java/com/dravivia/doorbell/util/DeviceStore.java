/*
 * Caches per-device state as JSON strings in preferences under three keys built from the device
 * id. DEVICE_PROPERTIES_ holds PIR, ssid, ring volume and other settings; DEVICE_INFO_ holds
 * battery, TF card storage, led_mode and other status; DEVICE_PROPERTIES_FROM_HTTP_ holds PIR and
 * ring volume set over HTTP. Each save method reads the stored string, parses it or starts an
 * empty object, puts only its own fields and writes the whole string back, so fields it does not
 * touch survive. loadDeviceState reads the first two keys into a DeviceInfo, and getDeviceInfo
 * lays the third over that result.
 */
package com.dravivia.doorbell.util;

import android.content.Context;
import android.text.TextUtils;

import com.dravivia.doorbell.model.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DeviceStore将一些设备信息和状态存放到SharedPreferences中。
 * 
 * 需要存取的数据主要有：WIFI信号、存储状态、电池电量、PIR设置等。
 */
public class DeviceStore {

	/**
	 * 获取一个DeviceInfo对象，对象的部分或所有属性值可以是取不到的缺省值
	 * 
	 * @param context
	 * @param deviceId
	 * @return
	 */
	public static DeviceInfo loadDeviceState(Context context, String deviceId) {
		// Starts from a fresh DeviceInfo, so a key absent from both stored strings keeps whatever
		// value the DeviceInfo constructor gives it.
		DeviceInfo device = new DeviceInfo();

		// 获取设备属性存储值
		String propStr = PrefsStore.getPrefString(context,
				"DEVICE_PROPERTIES_" + deviceId, "");
		// A missing or empty string skips parsing, and each field below is set only when its key
		// is present, so a string lacking some keys still loads the rest.
		if (!TextUtils.isEmpty(propStr)) {
			try {
				JSONObject devProp = new JSONObject(propStr);

				if (devProp.has("PIR")) {
					device.setPir(devProp.getInt("PIR"));
				}
				if (devProp.has("ssid")) {
					device.setSsid(devProp.getString("ssid"));
				}

				if (devProp.has("rssi")) {
					device.setRssi(devProp.getInt("rssi"));
				}

				if (devProp.has("firmware_ver")) {
					device.setFirmwareVer(devProp.getString("firmware_ver"));
				}

				if (devProp.has("mcu_ver")) {
					device.setMcuVer(devProp.getString("mcu_ver"));
				}

				if (devProp.has("wifi_ic")) {
					device.setWifiIc(devProp.getString("wifi_ic"));
				}

				if (devProp.has("wifi_dtim")) {
					device.setWifiDtim(devProp.getInt("wifi_dtim"));
				}

				if (devProp.has("wifi_pm")) {
					device.setWifiPm(devProp.getInt("wifi_pm"));
				}

				if (devProp.has("server_ip")) {
					device.setServerIp(devProp.getString("server_ip"));
				}

				if (devProp.has("wifi_channel")) {
					device.setWifiChannel(devProp.getInt("wifi_channel"));
				}

				if (devProp.has("mac")) {
					device.setMac(devProp.getString("mac"));
				}

				if (devProp.has("ring_volume")) {
					device.setRingVolume(devProp.getInt("ring_volume"));
				}

			} catch (JSONException e) {
				// A string that fails to parse sets none of this block's fields. A value of the
				// wrong type makes getInt or getString throw, which keeps the fields read before
				// it and skips the rest of this block; the DEVICE_INFO_ block below still runs.
				e.printStackTrace();
			}
		}

		String devInfoStr = PrefsStore.getPrefString(context,
				"DEVICE_INFO_" + deviceId, "");
		if (!TextUtils.isEmpty(devInfoStr)) {
			try {
				JSONObject deviceInfo = new JSONObject(devInfoStr);

				if (deviceInfo.has("battery_level")) {
					device.setBatteryLevel(deviceInfo.getInt("battery_level"));
				}

				if (deviceInfo.has("tf_volume")) {
					device.setTfVolume(deviceInfo.getInt("tf_volume"));
				}

				if (deviceInfo.has("tf_free_space")) {
					device.setTfFreeSpace(deviceInfo.getInt("tf_free_space"));
				}

				if (deviceInfo.has("reset_counnts")) {
					device.setResetCounts(deviceInfo.getJSONArray("reset_counnts"));
				}

				if (deviceInfo.has("led_mode")) {
					device.setLedMode(deviceInfo.getInt("led_mode"));
				}

				if (deviceInfo.has("mcu_powerup_time")) {
					device.setMcuPowerupTime(deviceInfo.getString("mcu_powerup_time"));
				}

				if (deviceInfo.has("ap_nat_type")) {
					device.setApNatType(deviceInfo.getInt("ap_nat_type"));
				}

				// rssi is also read from the properties string above, and because this block runs
				// second, a value here overrides that one.
				if (deviceInfo.has("rssi")) {
					device.setRssi(deviceInfo.getInt("rssi"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return device;
	}

	/**
	 * loadDeviceState, with the PIR and ring volume last set over HTTP (saveHttpProperties)
	 * taking precedence.
	 */
	public static DeviceInfo getDeviceInfo(Context context, String deviceId) {
		DeviceInfo device = loadDeviceState(context, deviceId);
		// Only PIR and ring_volume are taken from this string, and other fields keep
		// loadDeviceState's values. If the string is missing, empty or unparsable, the result is
		// exactly what loadDeviceState returned.
		String httpStr = PrefsStore.getPrefString(context,
				"DEVICE_PROPERTIES_FROM_HTTP_" + deviceId, "");
		if (!TextUtils.isEmpty(httpStr)) {
			try {
				JSONObject httpProp = new JSONObject(httpStr);
				if (httpProp.has("PIR")) {
					device.setPir(httpProp.getInt("PIR"));
				}
				if (httpProp.has("ring_volume")) {
					device.setRingVolume(httpProp.getInt("ring_volume"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return device;
	}

	/**
	 * 将设备实时汇报条电量和存储信息写入
	 * 
	 * @param context
	 * @param report
	 */
	public static void saveDeviceReport(Context context, String deviceId,
			JSONObject report) {
		String deviceStr = PrefsStore.getPrefString(context,
				"DEVICE_INFO_" + deviceId, "");

		try {
			JSONObject deviceObj = null;
			// Parsing happens before the validity check below. That check keeps reports that have
			// battery_level or both sd_free_size and sd_size; since && binds tighter than ||, a
			// report with only sd_size, for example, returns with nothing written. A stored string
			// that is not valid JSON throws here, and the catch then drops the whole report, PIR
			// included.
			if (!TextUtils.isEmpty(deviceStr)) {
				deviceObj = new JSONObject(deviceStr);
			} else {
				deviceObj = new JSONObject();
			}

			// 无效数据
			if (report == null
					|| !report.has("battery_level")
					&& !(report.has("sd_free_size") && report.has("sd_size")))
				return;

			// 记录电池电量
			if (report.has("battery_level")) {
				int batterLevel = report.getInt("battery_level");
				deviceObj.put("battery_level", batterLevel);
			}

			// 记录SD卡存储空间
			if (report.has("sd_free_size") && report.has("sd_size")
					&& report.getInt("sd_size") != -1
					&& report.getInt("sd_free_size") != -1) {
				// A -1 in either size leaves the stored tf values alone. For example, sd_size 8000
				// with sd_free_size -1 writes neither value, though battery_level and PIR are
				// still handled.
				int size = report.getInt("sd_size");
				int fsize = report.getInt("sd_free_size");
				deviceObj.put("tf_volume", size);
				deviceObj.put("tf_free_space", fsize);
			}

			// A report without PIR leaves the stored PIR as it is.
			savePirSetting(context, deviceId,
					report.has("PIR") ? report.getInt("PIR") : -1);

			// savePirSetting writes the DEVICE_PROPERTIES_ key, so it cannot overwrite this
			// DEVICE_INFO_ string. An exception raised by any getInt above skips this write, and
			// one raised before savePirSetting skips that call as well.
			PrefsStore.putPrefString(context, "DEVICE_INFO_"
					+ deviceId, deviceObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 缓存移动侦测设置
	 * 
	 * @param context
	 * @param deviceId
	 * @param pir
	 */
	public static void savePirSetting(Context context, String deviceId, int pir) {
		String deviceStr = PrefsStore.getPrefString(context,
				"DEVICE_PROPERTIES_" + deviceId, "");

		try {
			JSONObject deviceObj = null;
			if (!TextUtils.isEmpty(deviceStr)) {
				deviceObj = new JSONObject(deviceStr);
			} else {
				deviceObj = new JSONObject();
			}

			// A negative pir, as saveDeviceReport passes when the report has no PIR, leaves the
			// stored PIR unchanged, though the string is still written back.
			if (pir >= 0) {
				deviceObj.put("PIR", pir);
			}

			PrefsStore.putPrefString(context, "DEVICE_PROPERTIES_"
					+ deviceId, deviceObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 缓存设备SSID
	 * 
	 * @param context
	 * @param deviceId
	 * @param ssid
	 */
	public static void saveSsid(Context context, String deviceId, String ssid) {
		String deviceStr = PrefsStore.getPrefString(context,
				"DEVICE_PROPERTIES_" + deviceId, "");

		try {
			JSONObject deviceObj = null;
			if (!TextUtils.isEmpty(deviceStr)) {
				deviceObj = new JSONObject(deviceStr);
			} else {
				deviceObj = new JSONObject();
			}

			// A null or empty ssid keeps the stored one. saveWifiName writes the same ssid key in
			// the same way.
			if (!TextUtils.isEmpty(ssid)) {
				deviceObj.put("ssid", ssid);
			}

			PrefsStore.putPrefString(context, "DEVICE_PROPERTIES_"
					+ deviceId, deviceObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 存储设备存储状态
	 * 
	 * @param context
	 * @param deviceId
	 * @param tfVolume
	 * @param tfFreeSpace
	 */
	public static void saveStorageInfo(Context context, String deviceId,
			int tfVolume, int tfFreeSpace) {
		// If either size is -1, the whole write is skipped, so in this class tf_volume and
		// tf_free_space are replaced only as a pair.
		if (tfVolume != -1 && tfFreeSpace != -1) {
			String deviceStr = PrefsStore.getPrefString(context,
					"DEVICE_INFO_" + deviceId, "");
			try {
				JSONObject deviceObj = null;
				if (!TextUtils.isEmpty(deviceStr)) {
					deviceObj = new JSONObject(deviceStr);
				} else {
					deviceObj = new JSONObject();
				}

				deviceObj.put("tf_volume", tfVolume);
				deviceObj.put("tf_free_space", tfFreeSpace);

				PrefsStore.putPrefString(context,
						"DEVICE_INFO_" + deviceId,
						deviceObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 缓存从HTTP取得的设备属性
	 * 
	 * @param context
	 * @param deviceId
	 * @param pir
	 * @param ringVolume
	 */
	public static void saveHttpProperties(Context context, String deviceId,
			int pir, int ringVolume) {
		// Kept under its own key prefix; getDeviceInfo lays it over what loadDeviceState reads.
		String deviceStr = PrefsStore.getPrefString(context,
				"DEVICE_PROPERTIES_FROM_HTTP_" + deviceId, "");

		try {
			JSONObject deviceObj = null;
			if (!TextUtils.isEmpty(deviceStr)) {
				deviceObj = new JSONObject(deviceStr);
			} else {
				deviceObj = new JSONObject();
			}

			// Each value is stored only when it is non-negative. Passing -1 for one of them keeps
			// its earlier HTTP value while the other is updated.
			if (pir >= 0) {
				deviceObj.put("PIR", pir);
			}

			if (ringVolume >= 0) {
				deviceObj.put("ring_volume", ringVolume);
			}

			PrefsStore.putPrefString(context,
					"DEVICE_PROPERTIES_FROM_HTTP_" + deviceId,
					deviceObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 缓存设备WiFi名称
	 * 
	 * @param context
	 * @param deviceId
	 * @param wifiName
	 */
	public static void saveWifiName(Context context, String deviceId,
			String wifiName) {
		String deviceStr = PrefsStore.getPrefString(context,
				"DEVICE_PROPERTIES_" + deviceId, "");

		try {
			JSONObject deviceObj = null;
			if (!TextUtils.isEmpty(deviceStr)) {
				deviceObj = new JSONObject(deviceStr);
			} else {
				deviceObj = new JSONObject();
			}

			// Writes the same ssid key as saveSsid, and a null or empty name keeps the stored one.
			if (!TextUtils.isEmpty(wifiName)) {
				deviceObj.put("ssid", wifiName);
			}

			PrefsStore.putPrefString(context, "DEVICE_PROPERTIES_"
					+ deviceId, deviceObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 缓存设备铃声大小
	 * 
	 * @param context
	 * @param deviceId
	 * @param ringVolume
	 */
	public static void saveRingVolume(Context context, String deviceId,
			int ringVolume) {
		String deviceStr = PrefsStore.getPrefString(context,
				"DEVICE_PROPERTIES_" + deviceId, "");

		try {
			JSONObject deviceObj = null;
			if (!TextUtils.isEmpty(deviceStr)) {
				deviceObj = new JSONObject(deviceStr);
			} else {
				deviceObj = new JSONObject();
			}

			// Unlike the other setters, this one stores any value, negatives included.
			// getDeviceInfo still prefers a ring_volume saved by saveHttpProperties over this one.
			deviceObj.put("ring_volume", ringVolume);

			PrefsStore.putPrefString(context, "DEVICE_PROPERTIES_"
					+ deviceId, deviceObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the fill-light level where loadDeviceState reads it (led_mode of the device info).
	 */
	public static void saveLedMode(Context context, String deviceId, int ledMode) {
		try {
			String infoStr = PrefsStore.getPrefString(context, "DEVICE_INFO_" + deviceId, "");
			JSONObject info = TextUtils.isEmpty(infoStr) ? new JSONObject() : new JSONObject(infoStr);
			// JSONObject.put returns the same object, so this chain stores led_mode and serializes
			// in one step. An unparsable stored string throws before anything is written.
			PrefsStore.putPrefString(context, "DEVICE_INFO_" + deviceId, info.put("led_mode", ledMode).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
