package com.dravivia.doorbell.sth.netobserver;

/**
 * Told by NetStateChangeReceiver when the phone's network changes.
 */
public interface NetStateListener {

    /**
     * A network is active; networkType says which kind, or NETWORK_ERROR if it is not connected.
     */
    void onNetworkChanged(NetworkType networkType);

    /**
     * No network is left.
     */
    void onNoNetwork();
}
