/*
 * Location source built on the platform LocationManager. Start reports a cached fix when one
 * exists; otherwise it requests one-shot updates and lets onLocationChanged report the first fix
 * that arrives. GPS is preferred over the network provider, and the permission checks accept
 * either fine or coarse access. Every outcome goes through the base class's once-only report
 * methods.
 */
package com.evrovan.nearbylive.data.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

public class LegacyLocationProvider extends GenericLocationProvider implements LocationListener {
    @Override
    public LocationProvider getProvider() {
        return LocationProvider.Legacy;
    }

    public LegacyLocationProvider(LocationResultListener listener) {
        super(listener);
    }

    public void Start() {
        Log.d("InitialConnection", "LegacyLocationProvider Start");


        LocationManager lm = (LocationManager) this.activity.getAppCompatActivity().getSystemService(Context.LOCATION_SERVICE);
        // These stay false when isProviderEnabled throws, so a provider that cannot be queried is
        // treated as disabled.
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }

        // Checked after the provider probes; fails only when both permissions are denied.
        if (ActivityCompat.checkSelfPermission(activity.getAppCompatActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity.getAppCompatActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            reportFailure();
            return;
        }


        // GPS branch: use a cached GPS fix first, then a cached network fix, then live requests.
        if (gps_enabled) {
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                reportLocation(location);
                return;
            }


            if (network_enabled) {
                Location nLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (nLocation != null) {
                    reportLocation(nLocation);
                    return;
                }
            }

            // No cached fix; whichever provider answers first gets reported
            lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, this,
                    Looper.getMainLooper());

            // With both updates requested, the first fix removes both; should the other still
            // arrive, the flag in GenericLocationProvider drops it.
            if (network_enabled) {
                lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this,
                        Looper.getMainLooper());
            }

            // Nothing is reported here; the result arrives later through onLocationChanged, or
            // never if neither provider delivers a fix.
            return;
        }

        // Reached only with GPS disabled; follows the same cache-then-request order using the
        // network provider alone.
        if (network_enabled) {
            Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                reportLocation(location);


                return;
            }

            lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this,
                    Looper.getMainLooper());

            return;
        }

        // Neither provider is enabled, so failure is reported at once.
        reportFailure();


    }

    /**
     * Receives fixes from the single-update requests on the main looper; null fixes are ignored.
     */
    public void onLocationChanged(Location location) {
        if (location != null) {
            ((LocationManager) activity.getAppCompatActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
            // If both permissions are now denied, the fix is dropped and no report, not even a
            // failure, is sent.
            if (ActivityCompat.checkSelfPermission(activity.getAppCompatActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity.getAppCompatActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                return;
            }

            reportLocation(location);
        }
    }

    /**
     * Provider state changes are ignored; the outcome depends only on the fixes that arrive.
     */
    public void onProviderDisabled(String str) {
    }

    public void onProviderEnabled(String str) {
    }

    public void onStatusChanged(String str, int i, Bundle bundle) {
    }
}
