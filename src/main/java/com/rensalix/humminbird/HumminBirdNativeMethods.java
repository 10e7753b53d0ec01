package com.rensalix.humminbird;

public interface HumminBirdNativeMethods {

    /**
     * True lets the screen turn off; false keeps it on.
     */
    void setBatterySaving(boolean on);

    /**
     * Shows the next interstitial ad, if one is loaded.
     */
    void showNextAd(AdCompletedListener callback);

    void toast(final String message);

    void rateApp();

}
