/*
 * Thin wrappers over one private SharedPreferences file: every getter and setter opens it by
 * PREF_NAME. Every write uses commit(), which saves synchronously on the calling thread, and its
 * boolean result is ignored. getString and putString are other names for the string methods.
 */
package com.dravivia.doorbell.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

	/**
	 * Changing this name points every reader and writer, DeviceStore's cache included, at a
	 * different and initially empty file.
	 */
	private static final String PREF_NAME = "DoorBell";

	public static int getPrefInt(Context context, String key, int defValue) {
		SharedPreferences setting = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// SharedPreferences getters throw ClassCastException when the key holds a value of another
		// type.
		return setting.getInt(key, defValue);
	}

	public static String getPrefString(Context context, String key,
			String defValue) {
		SharedPreferences setting = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return setting.getString(key, defValue);
	}

	public static String getString(Context context, String key, String defValue) {
		return getPrefString(context, key, defValue);
	}

	public static boolean getPrefBoolean(Context context, String key,
			boolean defValue) {
		SharedPreferences setting = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);

		return setting.getBoolean(key, defValue);
	}

	public static void removePref(Context context, String key) {
		SharedPreferences setting = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		setting.edit().remove(key).commit();
	}

	public static void putPrefInt(Context context, String key, int data) {
		SharedPreferences setting = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		setting.edit().putInt(key, data).commit();
	}

	public static void putPrefString(Context context, String key, String data) {
		SharedPreferences setting = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		setting.edit().putString(key, data).commit();
	}

	public static void putString(Context context, String key, String data) {
		putPrefString(context, key, data);
	}

	public static void putPrefBoolean(Context context, String key, boolean data) {
		SharedPreferences setting = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		setting.edit().putBoolean(key, data).commit();
	}

}
