/*
 * Provider tagged StoredValue whose Start immediately reports failure, with a null location, to
 * its listener.
 */
package com.evrovan.nearbylive.data.location;

import android.location.LocationManager;
import android.util.Log;

public class StoredValueLocationProvider extends GenericLocationProvider {

    @Override
    public LocationProvider getProvider() {
        return LocationProvider.StoredValue;
    }

    public StoredValueLocationProvider(LocationResultListener activity) {
        super(activity);
    }

    private LocationManager lm;

    public void Start(){

        Log.d("InitialConnection", "StoredValueLocationProvider Start");

        // Reported synchronously inside Start, so the listener hears back before Start returns.
        reportFailure();
    }
}
