// Stand-in for Google Pay's PaymentsClient (com.google.android.gms.wallet): no payment can be made
// through it.
package com.google.android.gms.wallet;

public class PaymentsClient {
}
