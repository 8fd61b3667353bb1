// Stand-in for Google Pay's WalletConstants (com.google.android.gms.wallet): the test environment.
package com.google.android.gms.wallet;

public final class WalletConstants {
    public static final int ENVIRONMENT_TEST = 3;
}
