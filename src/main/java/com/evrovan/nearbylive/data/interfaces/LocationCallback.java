/*
 * Single-method callback that hands a Location to its receiver.
 */
package com.evrovan.nearbylive.data.interfaces;

import android.location.Location;

public interface LocationCallback {
    void locationCallback(Location location);
}
