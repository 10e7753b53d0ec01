/*
 * Rate-limits ads with a timestamp kept in Preferences. shouldShowAd answers true only when more
 * than three minutes have passed since the stored time. registerAdShown stores the current time
 * and flushes it.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.Preferences;

import java.util.concurrent.TimeUnit;

public class AdManager {

    public static final String AD_MOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    public static final String AD_MOB_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private static final long MS_BETWEEN_ADS = TimeUnit.MINUTES.toMillis(3);
    private static final String KEY_LAST_AD = "lastad";

    private final Preferences preferences;
    private boolean firstAd = true;

    public AdManager(Preferences preferences) {
        this.preferences = preferences;
    }

    public boolean shouldShowAd() {
        boolean shouldShow = false;
        long now = System.currentTimeMillis();
        long lastAd = preferences.getLong(KEY_LAST_AD, 0);
        // The first check on each instance, or any check with no stored time, records now. A fresh
        // instance therefore never shows an ad on its first call.
        if ((lastAd == 0) || firstAd) {
            registerAdShown();
            lastAd = now;
            firstAd = false;
        }

        if (now - lastAd > MS_BETWEEN_ADS) {
            shouldShow = true;
        }

        return shouldShow;
    }

    public void registerAdShown() {
        long now =  System.currentTimeMillis();
        preferences.putLong(KEY_LAST_AD, now);
        preferences.flush();
    }
}
