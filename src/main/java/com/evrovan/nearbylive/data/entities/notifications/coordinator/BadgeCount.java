/*
 * This package-private Gson-mapped badge pairs a service id and a one-character abbreviation with
 * a count.
 */
package com.evrovan.nearbylive.data.entities.notifications.coordinator;

import com.google.gson.annotations.SerializedName;

class BadgeCount {
    @SerializedName("serviceId")
    public int serviceID;
    @SerializedName("abbreviation")
    public char abbreviation;
    @SerializedName("value")
    public int value;
}
