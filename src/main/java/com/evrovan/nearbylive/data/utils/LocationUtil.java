/*
 * Turns stored coordinates, given as a "lat,long" string or as two doubles, into an android
 * Location whose provider name is "stored".
 */
package com.evrovan.nearbylive.data.utils;

import android.location.Location;

public class LocationUtil {
    /**
     * Parses "latitude,longitude", e.g. "35.0,35.0".
     */
    public static Location parse(String latCommaLong) {
        // Text without a comma makes parts[1] throw, and any fields after the second are ignored.
        String[] parts = latCommaLong.split(",");
        return parse(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
    }

    public static Location parse(double latitude, double longitude) {
        Location location = new Location("stored");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
