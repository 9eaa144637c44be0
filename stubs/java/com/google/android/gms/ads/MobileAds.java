// Stand-in for the Mobile Ads SDK entry point (no served version has the APIs the app calls): no ad network, no adapters.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public final class MobileAds {
    private MobileAds() {
    }

    /**
     * Completes at once, with no mediation adapters; the listener runs on the main thread.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(Collections::emptyMap));
    }

    /** No ad network here, so the configuration has nothing to act on. */
    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
    }
}
