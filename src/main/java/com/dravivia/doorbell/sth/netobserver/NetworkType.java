package com.dravivia.doorbell.sth.netobserver;

/**
 * Kind of the phone's active network. NETWORK_ERROR: there is one, but it carries no traffic.
 */
public enum NetworkType {
    NETWORK_WIFI,
    NETWORK_MOBILE,
    NETWORK_OTHER,
    NETWORK_ERROR
}
