package com.dravivia.doorbell.util;

public class AppLog {

	/**
	 * Every method body is empty, so these calls produce nothing.
	 */
	public static void logException(Exception e) {
	}

	public static void logWarning(String tag, String msg) {
	}

	public static void logError(String tag, String msg) {
	}

	public static void logInfo(String tag, String msg) {
	}

	public static void logDebug(String tag, String msg) {
	}

}
