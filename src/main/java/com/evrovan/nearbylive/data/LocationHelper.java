/*
 * Lazily created singleton holding the last known location. It is seeded from two stored
 * coordinate files and rewritten to them whenever a new location is set.
 */
package com.evrovan.nearbylive.data;

import android.location.Location;

import com.evrovan.nearbylive.data.utils.LocationUtil;
import com.evrovan.nearbylive.data.utils.Storage;

public class LocationHelper {
    private Location _lastLocation;
    private static LocationHelper _current;

    public static LocationHelper getCurrent() {
        if (_current == null) {
            _current = new LocationHelper();
        }
        return _current;
    }

    public LocationHelper() {
        try {
            // Each coordinate defaults to 35.0 when not stored, and any read or parse failure
            // falls back to 35.0,35.0.
            String latStr = Storage.readFromDisk("LastLat.dat", Double.class, 35.0) + "," + Storage.readFromDisk("LastLong.dat", Double.class, 35.0);
            _lastLocation = LocationUtil.parse(latStr);
        } catch (Exception exc) {
            _lastLocation = LocationUtil.parse(35.0d, 35.0d);
        }
    }

    public boolean hasLocation() {
        return _lastLocation != null;
    }

    public Location getLocation() {
        return _lastLocation;
    }

    /**
     * value must be non-null; both coordinates are persisted so the next process start reuses
     * them.
     */
    public void setLocation(Location value) {
        _lastLocation = value;

        Storage.saveToDisk("LastLat.dat", value.getLatitude());
        Storage.saveToDisk("LastLong.dat", _lastLocation.getLongitude());
    }
}
