/*
 * Abstract base for ad views that bind a com.facebook.ads native ad and release it in cleanup.
 */
package com.evrovan.nearbylive.views;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.ads.NativeAd;

public abstract class GenericAdView extends FrameLayout {

    public GenericAdView(Context context) {
        super(context);
    }

    public abstract void bindAd(NativeAd ad);

    public abstract void cleanup();

}
