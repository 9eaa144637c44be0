// Stand-in for the ads SDK's OnInitializationCompleteListener (no served version fits the app).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
