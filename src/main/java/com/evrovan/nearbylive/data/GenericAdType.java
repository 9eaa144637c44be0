/*
 * Which ad network, if any, supplied a GenericAd's native ad.
 */
package com.evrovan.nearbylive.data;

public enum GenericAdType {
    None,
    Facebook,
    AdMobUnified
}
