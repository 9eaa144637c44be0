/*
 * Exposes a fragment's ProgressWheel to code that holds only this interface.
 */
package com.evrovan.nearbylive.views.fragments;

import com.pnikosis.materialishprogress.ProgressWheel;

public interface ProgressFragment {
    ProgressWheel getProgressBar();
}
