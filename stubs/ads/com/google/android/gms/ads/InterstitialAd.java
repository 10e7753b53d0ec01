/*
 * Stand-in for the Google Mobile Ads SDK's interstitial: a loaded ad is "shown" by logging it and
 * is closed at once, on the main thread, so its listener hears onAdClosed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        Log.i(MobileAds.TAG, "interstitial loaded for " + adUnitId + ", test devices " + request.testDevices);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.i(MobileAds.TAG, "interstitial shown and closed");
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
