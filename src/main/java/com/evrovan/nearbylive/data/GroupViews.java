/*
 * Choices of which set of groups is being shown.
 */
package com.evrovan.nearbylive.data;

public enum GroupViews {
    Top,
    Nearby,
    Joined
}
