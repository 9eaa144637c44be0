package com.evrovan.nearbylive.views.fragments;

/**
 * Same single-method contract as Refreshable, with the method named Refresh.
 */
public interface RefreshableFragment {
    void Refresh();
}
