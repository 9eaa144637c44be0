// Stand-in for the Facebook mediation adapter's extras (library not served): builds the extras bundle.
package com.google.ads.mediation.facebook;

import android.os.Bundle;

public class FacebookExtras {
    private boolean mNativeBanner;

    public FacebookExtras setNativeBanner(boolean nativeBanner) {
        mNativeBanner = nativeBanner;
        return this;
    }

    public Bundle build() {
        Bundle extras = new Bundle();
        extras.putBoolean("native_banner", mNativeBanner);
        return extras;
    }
}
