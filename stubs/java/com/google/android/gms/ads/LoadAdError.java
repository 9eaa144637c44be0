// Stand-in for the ads SDK's LoadAdError (no served version fits the app).
package com.google.android.gms.ads;

public class LoadAdError {
    private final String mMessage;

    LoadAdError(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
