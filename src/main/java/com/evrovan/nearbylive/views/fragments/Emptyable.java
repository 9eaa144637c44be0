/*
 * Lets an implementing view be told whether it has data to show.
 */
package com.evrovan.nearbylive.views.fragments;

public interface Emptyable {

    void setHasData(boolean hasData);
}
