// Stand-in for the ads SDK's AdapterStatus (no served version fits the app).
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
