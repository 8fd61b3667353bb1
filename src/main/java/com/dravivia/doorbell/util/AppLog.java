/*
 * Static logging entry points that take a tag and a message (logException takes the exception).
 * The short names d, debug, info, log and e forward to logDebug, logInfo or logError, so changing
 * a level method changes its aliases too.
 */
package com.dravivia.doorbell.util;

public class AppLog {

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

	public static void d(String tag, String msg) {
		logDebug(tag, msg);
	}

	public static void debug(String tag, String msg) {
		logDebug(tag, msg);
	}

	public static void info(String tag, String msg) {
		logInfo(tag, msg);
	}

	public static void log(String tag, String msg) {
		logInfo(tag, msg);
	}

	public static void e(String tag, String msg) {
		logError(tag, msg);
	}

}
