/*
 * Lists the input types for extension profile fields, each with a fixed integer code, and looks a
 * type up by its code.
 */
package com.evrovan.nearbylive.data.entities.profile.extensions;

import android.util.SparseArray;

public enum ProfileExtensionFieldType {

    TextBox(0),

    MultiLineTextBox(1),

    DropDown(2);

    private final int intValue;

    ProfileExtensionFieldType(int value) {
        intValue = value;
        // Each constant registers itself in the shared array while it is being constructed.
        ProfileExtensionFieldType.getMappings().put(value, this);
    }

    /**
     * Has no initializer, so the entries added by the constructors are not overwritten afterwards;
     * getMappings creates the array on first use.
     */
    private static SparseArray<ProfileExtensionFieldType> mappings;

    private static SparseArray<ProfileExtensionFieldType> getMappings() {
        if (mappings == null) {
            synchronized (ProfileExtensionFieldType.class) {
                if (mappings == null) {
                    mappings = new SparseArray<ProfileExtensionFieldType>();
                }
            }
        }
        return mappings;
    }

    /**
     * Returns null for a code that no constant has; for example, forValue(2) gives DropDown.
     */
    public static ProfileExtensionFieldType forValue(int value) {
        return getMappings().get(value);
    }

    public int getValue() {
        return intValue;
    }
}
