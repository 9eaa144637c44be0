// Stand-in for the ads SDK's InitializationStatus (no served version fits the app).
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
