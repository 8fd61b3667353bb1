/*
 * Loads the native NatType library and exposes its NAT type lookup.
 */
package com.dravivia.nat;

public class Nat {
    static {
        System.loadLibrary("NatType");
    }

    public static native int getNatType();
}
