/*
 * Counts app launches in Preferences and decides when to offer a rate button: each construction
 * adds one launch, and the button shows from the fifth launch on until registerRateClicked records
 * a click.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.Preferences;

public class RateManager {

    private static final int MIN_TIMES_LAUNCHED_TO_SHOW_BUTTON = 5;
    private static final String KEY_TIMES_LAUNCHED = "timesLaunched";
    private static final String KEY_RATE_CLICKED = "rateClicked";

    private int timesLaunched;
    private final Preferences preferences;

    public RateManager(Preferences preferences) {
        this.preferences = preferences;
        incrementTimesLaunched();
    }

    public boolean shouldShowRateButton() {
        return !preferences.getBoolean(KEY_RATE_CLICKED, false) && timesLaunched >= MIN_TIMES_LAUNCHED_TO_SHOW_BUTTON;
    }

    private void incrementTimesLaunched() {
        // A missing key reads as 0, so the first launch stores 1, and flush writes it out at once.
        timesLaunched = preferences.getInteger(KEY_TIMES_LAUNCHED, 0);
        timesLaunched++;
        preferences.putInteger(KEY_TIMES_LAUNCHED, timesLaunched);
        preferences.flush();
    }

    public void registerRateClicked() {
        preferences.putBoolean(KEY_RATE_CLICKED, true);
        preferences.flush();
    }
}
