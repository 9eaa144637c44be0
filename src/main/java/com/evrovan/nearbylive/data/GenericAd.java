/*
 * Holds one loaded native ad from either network plus its display fields, and treats it as usable
 * for 30 minutes after the object was created.
 */
package com.evrovan.nearbylive.data;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class GenericAd {
    public GenericAdType ad_type;
    public Object native_ad;
    public String image_uri;
    public String profile_image_uri;
    public String title;
    public String store;
    public String price;
    public double rating;
    public String text;
    public String button_text;
    public String click_url;

    private DateTime requestDate = DateTime.now();

    public NativeAd getFbNativeAd() {
        return (NativeAd)native_ad;
    }

    public UnifiedNativeAd getGoogleUnifiedNativeAd() {
        return (UnifiedNativeAd) native_ad;
    }

    public boolean isStillValid() {
        Duration d = new Duration(requestDate, DateTime.now());
        // Counts whole minutes by integer division, so 29 min 59 s counts as 29 and the ad is
        // still valid.
        long elapsedMins = (d.getMillis() / 1000) / 60;
        return elapsedMins < 30;
    }
}
