// Stand-in for the anjlab in-app billing library (Google Play billing): no Play Store, account or
// licence key can be used here. The billing service is there and initialises with nothing owned
// unless a test marks it with setOwnedProductsForTest; a purchase never completes: it reports
// onBillingError. No key, merchant id, date or setting makes a product owned.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingProcessor {

    /** Same value as the library's Constants.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE. */
    private static final int ITEM_UNAVAILABLE = 4;

    /** Product ids a test has marked owned; empty unless a test says otherwise. */
    private static final Set<String> OWNED = new LinkedHashSet<String>();

    public interface IBillingHandler {
        void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, @Nullable Throwable error);

        void onBillingInitialized();
    }

    private final IBillingHandler handler;

    /**
     * Test hook: the owned products become exactly the ids given (none: nothing is owned). The
     * only way anything becomes owned.
     */
    public static void setOwnedProductsForTest(String... productIds) {
        synchronized (OWNED) {
            OWNED.clear();
            if (productIds != null) {
                OWNED.addAll(Arrays.asList(productIds));
            }
        }
    }

    /** The stand-in service is always there. */
    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    /** The licence key and merchant id are ignored. */
    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        this.handler = handler;
    }

    /** Connects at once: the handler is told billing is initialised. */
    public void initialize() {
        if (handler != null) {
            handler.onBillingInitialized();
        }
    }

    public boolean isPurchased(String productId) {
        synchronized (OWNED) {
            return OWNED.contains(productId);
        }
    }

    public List<String> listOwnedProducts() {
        synchronized (OWNED) {
            return new ArrayList<String>(OWNED);
        }
    }

    /** There are no subscriptions apart from what a test marked owned. */
    public List<String> listOwnedSubscriptions() {
        synchronized (OWNED) {
            return new ArrayList<String>(OWNED);
        }
    }

    /** No purchase flow was ever started here, so no result is one of ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
    }

    /**
     * A purchase never completes here: the handler is told the product is unavailable and nothing
     * becomes owned.
     */
    public boolean purchase(Activity activity, String productId) {
        if (handler != null) {
            // The handler hears the error before purchase returns. The library instead opens
            // Play's purchase screen and reports once it closes.
            handler.onBillingError(ITEM_UNAVAILABLE, null);
        }
        return false;
    }
}
