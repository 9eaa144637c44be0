/*
 * Each constant carries a fixed int code, and forValue maps a code back to its constant through a
 * shared SparseArray that each constructor fills as the constants are created.
 */
package com.evrovan.nearbylive.data.entities.notifications;

import android.util.SparseArray;

/**
 * High level numeric identifiers for device types used when registering for push notifications
 */
public enum PushNotificationDeviceType {
    Unknown(0), WindowsPhone7(1), iPhone(2), Windows8(3), Android(4), iPad(5);

    private final int intValue;

    private PushNotificationDeviceType(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    /**
     * This field has no initializer because enum constants are built before the other static
     * initializers run, so an initializer here would replace the table the constructors had
     * already filled.
     */
    private static SparseArray<PushNotificationDeviceType> mappings;

    private static SparseArray<PushNotificationDeviceType> getMappings() {
        if (mappings == null) {
            synchronized (PushNotificationDeviceType.class) {
                if (mappings == null) {
                    mappings = new SparseArray<PushNotificationDeviceType>();
                }
            }
        }
        return mappings;
    }

    /**
     * Returns null for a code with no constant, for example forValue(4) gives Android and
     * forValue(6) gives null.
     */
    public static PushNotificationDeviceType forValue(int value) {
        return getMappings().get(value);
    }

    public int getValue() {
        return intValue;
    }
}
