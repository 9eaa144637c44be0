/*
 * Maps the integer result codes of a props request to named constants. Each constant registers
 * itself in a shared SparseArray as it is built, and forValue looks codes up there.
 */
package com.evrovan.nearbylive.data.entities.livestream;

import android.util.SparseArray;

public enum PostPropsResultCode {
    Unknown(0),
    Success(1),
    AlreadyGivenProps(2),
    AccountTooNew(3),
    DailyMaxReached(4);


    private final int intValue;

    /**
     * The constructor reaches the table through getMappings rather than the field directly. The
     * constants are built before the rest of static initialisation runs, and the lazy getter
     * creates the table on first use. mappings has no initializer, so the filled table is not
     * reset afterwards.
     */
    PostPropsResultCode(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    private static SparseArray<PostPropsResultCode> mappings;
    private static SparseArray<PostPropsResultCode> getMappings() {
        if (mappings == null) {
            synchronized (PostPropsResultCode.class) {
                if (mappings == null) {
                    mappings = new SparseArray<PostPropsResultCode>();
                }
            }
        }
        return mappings;
    }

    /**
     * Returns null for a code with no constant, e.g. forValue(7).
     */
    public static PostPropsResultCode forValue(int value) {
        return getMappings().get(value);
    }

    public int getValue() {
        return intValue;
    }
}
