/*
 * Builds a market details URI for a package name; a null name yields the text null.
 */
package com.lorrivel;

public class MarketLinks {
    public static String buildMarketUrl(String packageName) {
        return "market://details?id=" + packageName;
    }
}
