/*
 * Location source backed by the Play services fused client. It asks for the last cached fix and
 * reports it, or reports failure when permission is missing or no fix is cached.
 */
package com.evrovan.nearbylive.data.location;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

public class GooglePlayLocationProvider extends GenericLocationProvider {

    @Override
    public LocationProvider getProvider() {
        return LocationProvider.GooglePlayServices;
    }

    public GooglePlayLocationProvider(LocationResultListener activity) {
        super(activity);
    }

    public void Start(){
        Log.d("InitialConnection", "GooglePlayLocationProvider Start");

        FusedLocationProviderClient mFusedLocationClient;
        // Requires a non-null listener, since its activity is fetched before any report is made.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity.getAppCompatActivity());

        // Fails only when both fine and coarse permissions are denied; either one alone is enough
        // to continue.
        if (ActivityCompat.checkSelfPermission(activity.getAppCompatActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity.getAppCompatActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            reportFailure();
            return;
        }
        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(task -> {
                    // getLastLocation asks for no fresh fix, so a device with no cached location
                    // yields a null result and a failure report.
                    if (task.isSuccessful() && task.getResult() != null) {

                        reportLocation(task.getResult());
                    }
                    else {
                        reportFailure();
                    }
                });



    }
}
