/*
 * The eleven constants carry the codes 0 through 10, and forValue turns a code back into its
 * constant using a SparseArray that the constructors fill lazily while the enum class initializes.
 */
package com.evrovan.nearbylive.data.entities.notifications;

import android.util.SparseArray;

public enum PushNotificationDeviceTypeVersion {
    Default(0), Mango(1), Redux(2), ReduxFullCircle(3), WindowsPhone8(4), NC(5), NCFullCircle(6), DebugCertificateFullCircle(7), NewIOS(8), Tindr(9), WindowsPhone81(10);

    private final int intValue;

    private PushNotificationDeviceTypeVersion(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    /**
     * Left without an initializer so it is not reset after the constructors, which run first as
     * enum constants, have stored every code in it.
     */
    private static SparseArray<PushNotificationDeviceTypeVersion> mappings;

    private static SparseArray<PushNotificationDeviceTypeVersion> getMappings() {
        if (mappings == null) {
            synchronized (PushNotificationDeviceTypeVersion.class) {
                if (mappings == null) {
                    mappings = new SparseArray<PushNotificationDeviceTypeVersion>();
                }
            }
        }
        return mappings;
    }

    /**
     * Lookup by code, for example forValue(10) returns WindowsPhone81, while forValue(11) or any
     * negative code returns null.
     */
    public static PushNotificationDeviceTypeVersion forValue(int value) {
        return getMappings().get(value);
    }

    public int getValue() {
        return intValue;
    }
}
