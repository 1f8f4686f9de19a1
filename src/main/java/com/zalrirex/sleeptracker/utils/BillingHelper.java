/*
 * Holds string constants for in-app billing: the merchant and license values, and the product id
 * for the ad-removal purchase.
 */
package com.zalrirex.sleeptracker.utils;

public class BillingHelper {
    public static final String MERCHANT_ID="YOUR_MERCHANT_ID";
    public static final String LICENSE_KEY="YOUR_LICENSE_KEY";

    public final class RemoveAds {
        public static final String PRODUCT_ID = "com.zalrirex.sleeptracker.googleadsremover";

    }
    private static final String REMOVEADS_PREFS_KEY = "remove_ads_prefs_key";
}
