package com.dravivia.doorbell.model;

/**
 * Kind of recording: a doorbell press, a motion (PIR) event or a view started from the phone. All
 * is the list filter that shows every kind.
 */
public enum VideoType {
    All,
    Doorbell,
    PIR,
    Phone
}
