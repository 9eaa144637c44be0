/*
 * This package-private Gson-mapped record describes one push subscription: device type and
 * version, service id, token, device profile id, toast and badge permissions, and an endpoint URI.
 */
package com.evrovan.nearbylive.data.entities.notifications.coordinator;

import com.google.gson.annotations.SerializedName;
import com.evrovan.nearbylive.data.entities.notifications.PushNotificationDeviceType;
import com.evrovan.nearbylive.data.entities.notifications.PushNotificationDeviceTypeVersion;

/**
 * Device type and version default to Unknown and Default. Gson writes both
 * enums by constant name, not by number.
 */
class Subscription {
    @SerializedName("deviceType")
    public PushNotificationDeviceType deviceType = PushNotificationDeviceType.Unknown;
    @SerializedName("version")
    public PushNotificationDeviceTypeVersion version = PushNotificationDeviceTypeVersion.Default;
    /**
     * The int and boolean fields cannot be null and read as 0 or false when not set from JSON, so
     * an unset service id cannot be told apart from 0.
     */
    @SerializedName("serviceId")
    public int serviceID;
    @SerializedName("token")
    public String token;
    @SerializedName("deviceProfileId")
    public int deviceProfileID;
    @SerializedName("allowToast")
    public boolean allowToast;
    @SerializedName("allowBadge")
    public boolean allowBadge;
    @SerializedName("endpointUri")
    public String endpointUri;
}
