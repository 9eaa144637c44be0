/*
 * Tags which source produced a location result; the tag is passed to the listener with each
 * report.
 */
package com.evrovan.nearbylive.data.location;

public enum LocationProvider {
    GooglePlayServices,
    Legacy,
    StoredValue
}
