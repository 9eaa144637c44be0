/*
 * Shows a Google Mobile Ads native ad. init inflates the layout and finds each asset view. bindAd
 * fills those views from the ad and registers them with the NativeAdView wrapper, and cleanup
 * destroys the ad and hides this view. It has the same bindAd and cleanup pair as GenericAdView,
 * but it extends FrameLayout directly and takes the Google NativeAd type.
 */
package com.evrovan.nearbylive.views;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.evrovan.nearbylive.R;

public class GoogleUnifiedAdView extends FrameLayout {

    private FrameLayout adUnit;
    private TextView adUnitBody;
    private TextView sponsored;
    private MediaView adUnitMedia;
    private TextView adUnitTitle;
    private LinearLayout adUnitCallToAction;
    private TextView adUnitCallToActionText;
    private ImageView adUnitIcon;
    private AdChoicesView adChoicesView;

    /**
     * The ad currently bound. It is null until bindAd runs, and cleanup destroys it.
     */
    private NativeAd nativeAd;
    /**
     * Wrapper that each asset view is registered on, so the SDK can link those views to the ad.
     */
    private NativeAdView adWrap;

    public GoogleUnifiedAdView(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.google_unified_ad_view, this);

        this.adUnit = findViewById(R.id.ad_unit);
        this.adUnitBody = findViewById(R.id.native_ad_body);
        this.sponsored = findViewById(R.id.adText);
        this.adUnitCallToAction = findViewById(R.id.native_ad_call_to_action);
        this.adUnitCallToActionText = findViewById(R.id.native_ad_call_to_action_text);
        this.adUnitIcon = findViewById(R.id.native_ad_icon);
        this.adUnitMedia = findViewById(R.id.google_native_ad_media);
        this.adUnitTitle = findViewById(R.id.native_ad_title);
        this.adWrap = findViewById(R.id.ad_wrap);
        this.adChoicesView = findViewById(R.id.ad_choices_view);
    }

    public void bindAd(NativeAd nativeAd) {
        try {
            this.nativeAd = nativeAd;
            adUnit.setVisibility(VISIBLE);
            adUnitTitle.setText(nativeAd.getHeadline());
            adWrap.setHeadlineView(adUnitTitle);
            // Icon and advertiser are optional assets, so their views are registered only when the
            // ad supplies them.
            if (this.nativeAd.getIcon() != null) {
                adUnitIcon.setImageDrawable(this.nativeAd.getIcon().getDrawable());
                adWrap.setIconView(adUnitIcon);
            }
            adUnitBody.setText(nativeAd.getBody());
            adWrap.setBodyView(adUnitBody);
            // An empty body is hidden, but its view stays registered. If getBody returns null,
            // length() throws here and control goes to the catch block.
            if (nativeAd.getBody().length() < 1) {
                adUnitBody.setVisibility(GONE);
            } else {
                adUnitBody.setVisibility(VISIBLE);
            }
            adUnitCallToActionText.setText(nativeAd.getCallToAction());
            adWrap.setCallToActionView(adUnitCallToAction);
            if (this.nativeAd.getAdvertiser() != null) {
                sponsored.setText(this.nativeAd.getAdvertiser());
                adWrap.setAdvertiserView(sponsored);
            }
            adWrap.setAdChoicesView(adChoicesView);
            adWrap.setMediaView(adUnitMedia);
            // Called after every asset view is registered, so the wrapper links the ad to its full
            // set of views.
            adWrap.setNativeAd(this.nativeAd);
        } catch(Exception ex) {
            Log.e("Ads", ex.toString());
            this.adUnit.setVisibility(GONE);
        }
    }

    public void cleanup() {
        if(nativeAd != null)
            nativeAd.destroy();

        // Hides the whole view rather than only the inner ad_unit container.
        setVisibility(GONE);
    }

}
