/*
 * Outcome of a provider run; failure reports carry a null Location.
 */
package com.evrovan.nearbylive.data.location;

public enum LocationResultStatus {
    Failure,
    LocationFound
}
