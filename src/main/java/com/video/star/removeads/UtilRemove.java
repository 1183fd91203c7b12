/*
 * Supplies the license key and product id that the billing code passes to BillingProcessor.
 */
package com.video.star.removeads;

public class UtilRemove {
    public static String getLicenseKey() {
        return "YOUR_BASE64_LICENSE_KEY";
    }

    public static String getProductID() {
        return "android.test.purchased";
    }
}
