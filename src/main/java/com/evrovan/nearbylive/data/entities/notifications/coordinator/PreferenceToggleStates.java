/*
 * The enum is a three-state toggle that Gson reads and writes by the lower-case names in
 * @SerializedName, not by the int codes. The codes -1, 0 and 1 are reachable through getValue and
 * forValue, which uses a HashMap that the constructors fill.
 */
package com.evrovan.nearbylive.data.entities.notifications.coordinator;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public enum PreferenceToggleStates {
    @SerializedName("notAvailable")
    NotAvailable(-1),

    @SerializedName("disabled")
    Disabled(0),

    @SerializedName("enabled")
    Enabled(1);

    private final int intValue;

    private PreferenceToggleStates(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    /**
     * No initializer here, since enum constants are constructed before the remaining static
     * initializers, and an initializer would clear the entries the constructors put in.
     */
    private static HashMap<Integer, PreferenceToggleStates> mappings;

    private static HashMap<Integer, PreferenceToggleStates> getMappings() {
        if (mappings == null) {
            synchronized (PreferenceToggleStates.class) {
                if (mappings == null) {
                    mappings = new HashMap<Integer, PreferenceToggleStates>();
                }
            }
        }
        return mappings;
    }

    /**
     * The int is boxed to look up the map, so forValue(-1) gives NotAvailable, forValue(1) gives
     * Enabled, and any other value gives null.
     */
    public static PreferenceToggleStates forValue(int value) {
        return getMappings().get(value);
    }

    public int getValue() {
        return intValue;
    }
}
