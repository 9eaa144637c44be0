/*
 * Initializes the Google Mobile Ads SDK once per process and fills list-row containers with native
 * ads. The constructor starts SDK setup, and the static flag set on completion gates every bindAd
 * call. bindAd chooses by row position through shouldShowAd, skips gold members, and adds a
 * GoogleUnifiedAdView to an empty container. It then loads an ad whose callbacks bind it to that
 * view or clean it up. clearAd and reset undo the visible ad and the position state.
 */
package com.evrovan.nearbylive.data;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.evrovan.nearbylive.views.GoogleUnifiedAdView;

import java.util.Arrays;
import java.util.Map;

public class NativeAdManager {
    private Context _context;
    public static final String FB_LIVE_STREAM_NATIVE_AD_UNIT_ID = "YOUR_FB_LIVE_STREAM_NATIVE_AD_UNIT_ID";
    public static final String FB_MATCH_INTERSTITIAL = "YOUR_FB_MATCH_INTERSTITIAL_ID";

    public static final String GOOGLE_LIVE_STREAM_NATIVE_AD_UNIT_ID = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";

    /**
     * Shared by all instances and set only in the init callback, so managers built before it fires
     * each call initialize again.
     */
    private static boolean _adsInitComplete;

    public NativeAdManager(Context context) {
        _context = context;
        if (!_adsInitComplete) {
            Log.d("Ads", "Init ads");

            // Set before initialize so the listed devices receive test ads.
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                    .setTestDeviceIds(Arrays.asList("YOUR_TEST_DEVICE_ID")).build());

            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                    for (String adapterClass : statusMap.keySet()) {
                        AdapterStatus status = statusMap.get(adapterClass);
                        Log.d("Ads", String.format(
                                "Adapter name: %s, Description: %s, Latency: %d",
                                adapterClass, status.getDescription(), status.getLatency()));
                    }

                    _adsInitComplete = true;
                }
            });
        }
    }

    /**
     * Assumes the container's first child is a GoogleUnifiedAdView; any exception, including a
     * failed cast, is swallowed and the views stay.
     */
    public void clearAd(ViewGroup viewToFillWithAd) {
        try {
            if (viewToFillWithAd.getChildCount() > 0) {
                GoogleUnifiedAdView adView = (GoogleUnifiedAdView)viewToFillWithAd.getChildAt(0);
                adView.cleanup();

                viewToFillWithAd.removeAllViews();
            }
        } catch (Exception exc) {
            // Do nothing
        }
    }

    /**
     * Tracks whether position 1 has had its ad since the last tenth-position ad or reset.
     */
    private boolean hasShownFirstAd = false;

    public void reset() {
        hasShownFirstAd = false;
    }

    /**
     * Example without showFirst: position 1 returns true and sets the flag, and a second 1 returns
     * false. Then 10 returns true and clears the flag, so 1 shows again; 0 and 5 return false.
     * With showFirst, positions 0, 10 and 20 return true.
     */
    private boolean shouldShowAd(boolean showFirst, int position) {
        if (showFirst) {
            return position % 10 == 0;
        }

        // Show at position 1 once, then at every tenth position
        if (!hasShownFirstAd && position == 1) {
            hasShownFirstAd = true;
            return true;
        }

        if (position > 0 && position % 10 == 0) {
            hasShownFirstAd = false;
            return true;
        }

        return false;
    }

    public void bindAd(int position, final ViewGroup viewToFillWithAd, boolean showFirst) {
        try {
            // Until SDK setup completes the container is left untouched, even if it holds a stale
            // ad.
            if (!_adsInitComplete) {
                return;
            }

            if (!shouldShowAd(showFirst, position)) {
                clearAd(viewToFillWithAd);
                return;
            }

            if (Session.getCurrent().getIsGoldMember()) {
                clearAd(viewToFillWithAd);
                return;
            }

            // An existing child means an ad is already placed, so it is kept rather than reloaded.
            if (viewToFillWithAd.getChildCount() > 0) {
                return;
            }

            Log.d("Ads", "Will be showing an ad...");

            GoogleUnifiedAdView adView;
            if (viewToFillWithAd.getChildCount() > 0) {
                adView = (GoogleUnifiedAdView) viewToFillWithAd.getChildAt(0);
                adView.cleanup();
            } else {
                adView = new GoogleUnifiedAdView(_context);
                viewToFillWithAd.addView(adView);
            }
            // Final copy so the anonymous listeners below can capture it.
            final GoogleUnifiedAdView adUnit = adView;

            AdLoader adLoader = new AdLoader.Builder(_context, GOOGLE_LIVE_STREAM_NATIVE_AD_UNIT_ID).forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            try {
                                if (_context != null) {
                                    adUnit.bindAd(nativeAd);
                                }
                            } catch (Exception ex) {
                                Log.e("Ads", ex.toString());
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            try {
                                if (_context != null) {
                                    // On load failure the view is cleaned up but stays in the
                                    // container, so later binds for this container return early.
                                    adUnit.cleanup();
                                }
                            } catch (Exception ex) {
                                Log.e("Ads", ex.toString());
                            }
                        }
                    }).build();

            // Extras for the Facebook mediation adapter, requesting the regular native format
            // instead of native banner.
            Bundle fbSwitch = new FacebookExtras()
                    .setNativeBanner(false)
                    .build();

            AdRequest.Builder builder = new AdRequest.Builder();

            builder.addNetworkExtrasBundle(FacebookAdapter.class, fbSwitch);

            // Adds the last known location to the request when one exists.
            if (LocationHelper.getCurrent().hasLocation()) {
                builder.setLocation(LocationHelper.getCurrent().getLocation());
            }

            adLoader.loadAd(builder.build());
        } catch (Exception ex) {
            Log.e("Ads", ex.toString());
        }
    }
}
