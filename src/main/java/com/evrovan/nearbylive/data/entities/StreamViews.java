/*
 * Six stream listings; ordinals follow declaration order, Recent 0 through Groups 5.
 */
package com.evrovan.nearbylive.data.entities;

public enum StreamViews {
    Recent, Nearby, Following, Hot, Watched, Groups
}
