// Stand-in for the ads SDK's old UnifiedNativeAd (no served version fits the app): only a type the app casts to.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
}
