// Stand-in for the ads SDK's AdListener (no served version fits the app).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
