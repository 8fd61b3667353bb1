package com.dravivia.doorbell.util;

/**
 * A task that must never run: reaching it is a programming error.
 */
public class Unreachable {

    public void fail() {
        throw new IllegalStateException("unreachable");
    }
}
