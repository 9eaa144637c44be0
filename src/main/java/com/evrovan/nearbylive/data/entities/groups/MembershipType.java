/*
 * Group membership policy with codes Public 0, ByOwnerInvite 1 and ByMemberInvite 2 plus short
 * JSON names; forValue looks up a constant by code, returning null when none matches.
 */
package com.evrovan.nearbylive.data.entities.groups;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public enum MembershipType {
    @SerializedName("pub")
    Public(0),

    @SerializedName("po")
    ByOwnerInvite(1),

    @SerializedName("pm")
    ByMemberInvite(2);

    private final int intValue;
    private static HashMap<Integer, MembershipType> mappings;

    MembershipType(int value) {
        intValue = value;
        // Constructors run before the enum's static initializers, so the map is reached through
        // the lazy getter rather than a field initializer.
        getMappings().put(value, this);
    }

    private static HashMap<Integer, MembershipType> getMappings() {
        if (mappings == null) {
            synchronized (MembershipType.class) {
                if (mappings == null) {
                    mappings = new HashMap<>();
                }
            }
        }
        return mappings;
    }

    public static MembershipType forValue(int value) {
        return getMappings().get(value);
    }

    public int getValue() {
        return intValue;
    }
}
