// Stand-in for the ads SDK's RequestConfiguration (no served version fits the app).
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    /**
     * Test devices matter only to an ad network, and there is none here.
     */
    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
