package com.evrovan.nearbylive.views.fragments;

/**
 * Single-method contract for objects that can be told to refresh.
 */
public interface Refreshable {
    void refresh();
}
