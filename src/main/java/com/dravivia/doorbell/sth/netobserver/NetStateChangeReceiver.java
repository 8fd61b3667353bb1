/*
 * Turns the system's connectivity broadcasts into NetStateListener calls. One shared receiver and
 * one listener serve the whole process, so register and unregister always act on the same object.
 * Each broadcast reads the active network and is sorted as none, not connected, Wi-Fi, mobile or
 * other.
 */
package com.dravivia.doorbell.sth.netobserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

/**
 * Follows the system's connectivity broadcasts and tells one listener about each change. The
 * broadcast is sticky, so the current state is reported right after register.
 */
public class NetStateChangeReceiver extends BroadcastReceiver {

    /**
     * The one shared receiver; unregister only works for a context where register was called,
     * because the same object is used for both.
     */
    private static final NetStateChangeReceiver INSTANCE = new NetStateChangeReceiver();

    private NetStateListener listener;

    public static void register(Context context) {
        // Marked not exported; system connectivity broadcasts are still delivered.
        ContextCompat.registerReceiver(context, INSTANCE,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static void unregister(Context context) {
        context.unregisterReceiver(INSTANCE);
    }

    /**
     * Replaces any earlier listener. Set it before register, or the first sticky report is dropped
     * by the null check in onReceive.
     */
    public static void setListener(NetStateListener listener) {
        INSTANCE.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a listener, broadcasts are ignored rather than queued.
        if (listener == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No active network, or no connectivity service, counts as no network.
        if (info == null) {
            listener.onNoNetwork();
        } else if (!info.isConnected()) {
            listener.onNetworkChanged(NetworkType.NETWORK_ERROR);
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            listener.onNetworkChanged(NetworkType.NETWORK_WIFI);
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            listener.onNetworkChanged(NetworkType.NETWORK_MOBILE);
        } else {
            listener.onNetworkChanged(NetworkType.NETWORK_OTHER);
        }
    }
}
