/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: no ad network is reached.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    static final String TAG = "Ads";

    public static void initialize(Context context, String applicationId) {
        Log.i(TAG, "initialised for " + applicationId);
    }
}
