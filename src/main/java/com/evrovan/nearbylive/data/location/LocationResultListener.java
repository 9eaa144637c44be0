/*
 * Receiver of a provider's single outcome, which also supplies the activity that providers need
 * for system services and permission checks.
 */
package com.evrovan.nearbylive.data.location;

import android.location.Location;

import androidx.appcompat.app.AppCompatActivity;

public interface LocationResultListener {
    void gotLocation(LocationResultStatus status, LocationProvider provider, Location location);
    AppCompatActivity getAppCompatActivity();
}
