// Stand-in for the anjlab in-app billing library (Google Play billing): no Play Store can be
// reached here, so no purchase ever completes and no transaction details are ever made. A type
// only.
package com.anjlab.android.iab.v3;

public class TransactionDetails {

    private TransactionDetails() {
    }
}
