/*
 * Exposes an activity's toolbar and app bar layout to code that knows only this interface.
 */
package com.evrovan.nearbylive.views.activities;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

public interface IHasToolbar {
    Toolbar getToolbar();
    AppBarLayout getAppBarLayout();
}
