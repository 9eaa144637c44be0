/*
 * This package-private Gson-mapped per-service preference holds a service id and name, the device
 * type, and toast and badge toggles.
 */
package com.evrovan.nearbylive.data.entities.notifications.coordinator;

import com.google.gson.annotations.SerializedName;
import com.evrovan.nearbylive.data.entities.notifications.PushNotificationDeviceType;

class NotificationPreference {
    @SerializedName("serviceId")
    public int serviceID;
    @SerializedName("serviceName")
    public String serviceName;
    @SerializedName("deviceType")
    public PushNotificationDeviceType deviceType = PushNotificationDeviceType.Unknown;
    @SerializedName("allowToasts")
    public PreferenceToggleStates allowToasts = PreferenceToggleStates.NotAvailable;
    @SerializedName("allowBadges")
    public PreferenceToggleStates allowBadges = PreferenceToggleStates.NotAvailable;
}
