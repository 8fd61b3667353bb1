package com.dravivia.doorbell.model;

/**
 * Set once a recording's thumbnail (or file) is on the phone; null until then.
 */
public enum DownloadState {
    Downloaded
}
