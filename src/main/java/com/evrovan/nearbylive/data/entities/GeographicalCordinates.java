/*
 * Immutable latitude/longitude pair carried in JSON as "lat" and "long".
 */
package com.evrovan.nearbylive.data.entities;

import com.google.gson.annotations.SerializedName;

public class GeographicalCordinates {
    @SerializedName("long")
    public final double longitude;
    @SerializedName("lat")
    public final double latitude;

    /**
     * Takes latitude first though longitude is declared first: (52.5, 13.4) gives latitude 52.5,
     * longitude 13.4.
     */
    public GeographicalCordinates(double Latitude, double Longitude) {
        longitude = Longitude;
        latitude = Latitude;
    }
    public GeographicalCordinates() {
        latitude = 0;
        longitude = 0;
    }
    public static GeographicalCordinates getEmpty() {
        return new GeographicalCordinates(0,0);
    }
}
