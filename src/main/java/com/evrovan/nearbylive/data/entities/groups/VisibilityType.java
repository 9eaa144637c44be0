/*
 * Visibility flag, Hidden 0 and Visible 1, mapped to JSON "n" and "y"; forValue looks up an
 * Android SparseArray keyed by code and returns null for other codes.
 */
package com.evrovan.nearbylive.data.entities.groups;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

public enum VisibilityType {
    @SerializedName("n")
    Hidden(0),

    @SerializedName("y")
    Visible(1);

    private final int intValue;
    private static SparseArray<VisibilityType> mappings;

    VisibilityType(int value) {
        intValue = value;
        // Each constant registers itself as it is built; the getter creates the array on first use
        // because static initializers have not run yet.
        getMappings().put(value, this);
    }

    private static SparseArray<VisibilityType> getMappings() {
        if (mappings == null) {
            synchronized (VisibilityType.class) {
                if (mappings == null) {
                    mappings = new SparseArray<>();
                }
            }
        }
        return mappings;
    }

    public static VisibilityType forValue(int value) {
        return getMappings().get(value);
    }

    public int getValue() {
        return intValue;
    }
}
