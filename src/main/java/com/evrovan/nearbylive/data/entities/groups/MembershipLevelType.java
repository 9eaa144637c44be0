/*
 * Membership role with a numeric code (Owner 1, Moderator 2, Member 3) and JSON names for Gson;
 * forValue(2) returns Moderator and any unknown code returns null.
 */
package com.evrovan.nearbylive.data.entities.groups;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public enum MembershipLevelType {
    @SerializedName("owner")
    Owner(1),

    @SerializedName("mod")
    Moderator(2),

    @SerializedName("member")
    Member(3);

    private final int intValue;
    private static HashMap<Integer, MembershipLevelType> mappings;

    MembershipLevelType(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    /**
     * Created lazily because enum constants are built before static field initializers run; an
     * initializer on mappings would run after the constructors and replace the filled map.
     */
    private static HashMap<Integer, MembershipLevelType> getMappings() {
        if (mappings == null) {
            synchronized (MembershipLevelType.class) {
                if (mappings == null) {
                    mappings = new HashMap<>();
                }
            }
        }
        return mappings;
    }

    public static MembershipLevelType forValue(int value) {
        return getMappings().get(value);
    }

    public int getValue() {
        return intValue;
    }
}
