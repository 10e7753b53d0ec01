/*
 * Android activity that hosts the libGDX game and carries out the platform calls the game makes
 * through HumminBirdNativeMethods. onCreate starts the game first, then initializes AdMob and
 * preloads an interstitial ad. Calls that touch the window, the ad or a toast are posted with
 * runOnUiThread, because they can arrive from the game thread. A shown ad reports back through the
 * listener saved by showNextAd, which the ad's close handler calls after it starts loading the
 * next ad.
 */
package com.rensalix.humminbird;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class HumminBirdLauncher extends AndroidApplication implements HumminBirdNativeMethods {

    private HumminBirdGame game;

    private InterstitialAd nextAd;

    /**
     * Listener from the most recent showNextAd call. The close handler set in loadAd reads it to
     * tell the game that the ad was dismissed.
     */
    private AdCompletedListener adCompleteListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startGame();
        initAdMob();
    }

    @Override
    public void onBackPressed() {
        // game is null until startGame runs. Because super is not called, the activity's default
        // back behaviour is replaced by whatever the game does.
        if (game != null) {
            game.onBackPressed();
        }
    }

    @Override
    public void setBatterySaving(final boolean on) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With battery saving on, FLAG_KEEP_SCREEN_ON is cleared so the display may sleep;
                // with it off, the screen is kept awake.
                if (on) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    @Override
    public void showNextAd(final AdCompletedListener callback) {
        // The listener is stored before the UI-thread post, so that the close handler finds it
        // after the ad is shown.
        adCompleteListener = callback;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When no ad has loaded yet, the callback receives false at once instead of
                // waiting for a close event.
                if (nextAd.isLoaded()) {
                    nextAd.show();
                } else {
                    callback.onAdCompleted(false);
                }

            }
        });

    }

    @Override
    public void toast(final String message) {
        Gdx.app.log("TOAST", message);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HumminBirdLauncher.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void rateApp() {
        // Tries the market: scheme for the store app first; when no activity can handle it, the
        // same listing is opened over https.
        try {
            Intent intent = rateIntentForUrl("market://details");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = rateIntentForUrl("https://play.google.com/store/apps/details");
            startActivity(intent);
        }
    }

    private Intent rateIntentForUrl(final String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        // API level 21 introduced FLAG_ACTIVITY_NEW_DOCUMENT, which supersedes
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET, so the flag is chosen by SDK version.
        if (Build.VERSION.SDK_INT >= 21) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }

    private void startGame() {
        // Use the libGDX application instead of the window.
        final AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useImmersiveMode = true;
        // game is assigned inline here so that onBackPressed can forward to it.
        initialize(game = new HumminBirdGame(this), config);
        // Don't allow the screen to turn off.
        setBatterySaving(false);
    }

    private void initAdMob() {
        MobileAds.initialize(this,
                AdManager.AD_MOB_APP_ID);
        loadAd();
    }

    private void loadAd() {
        nextAd = new InterstitialAd(this);
        nextAd.setAdUnitId(AdManager.AD_MOB_UNIT_ID);
        final AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("YOUR_TEST_DEVICE_ID");
        nextAd.loadAd(builder.build());
        // The same builder is reused, so every later reload builds a request with the same
        // settings.
        nextAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads another ad for the next time we need it.
                nextAd.loadAd(builder.build());
                if (adCompleteListener != null) {
                    adCompleteListener.onAdCompleted(true);
                }
            }
        });
    }



}
