/*
 * Immutable holder of a value string and a revenue string; only the revenue can be read back.
 */
package com.dalriren.unity.adsdk.analytcs_delegate;

/**
 * One grt purchase pair kept by CustomEventHelper.addFacebookGrtData.
 */
public class FacebookPurchaseData {

    private final String value;
    private final String revenue;

    public FacebookPurchaseData(String value, String revenue) {
        this.value = value;
        this.revenue = revenue;
    }

    public String getRevenue() {
        return revenue;
    }
}
