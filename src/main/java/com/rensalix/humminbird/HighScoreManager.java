/*
 * Keeps a three-entry high-score table in libGDX Preferences under the keys "highscore.0" to
 * "highscore.2", with index 0 holding the best score. processScore reads the table, finds where a
 * new score ranks, shifts the lower entries down, then writes and flushes before returning the
 * place.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.Preferences;

public class HighScoreManager {

    private static final int MAX_HIGH_SCORES = 3;
    private static final String KEY_PREFIX_HIGH_SCORE = "highscore";

    private final Preferences preferences;

    public HighScoreManager(final Preferences preferences) {
        this.preferences = preferences;
    }

    /**
     * The scan runs from the last slot up to the first, so place ends at the best slot the score
     * beats. Only strictly higher scores rank, so a tie stays below the existing entry. The result
     * is 0 to 2 for a new entry, or MAX_HIGH_SCORES when no entry is beaten. Example: with
     * {50,30,10}, a score of 40 gives place 1 and the table {50,40,30}.
     */
    public int processScore(int points) {
        int[] highScores = getHighScores();
        int place = MAX_HIGH_SCORES;
        for (int i = MAX_HIGH_SCORES - 1; i >= 0; i--) {
            if (points > highScores[i]) {
                place = i;
            }
        }
        if (place < MAX_HIGH_SCORES) {
            // Moves each entry from place onward down one slot, which drops the old last entry.
            System.arraycopy(highScores, place, highScores, place + 1,
                    MAX_HIGH_SCORES - place - 1);
            highScores[place] = points;
            putHighScores(highScores);
        }
        return place;
    }

    private void putHighScores(final int[] highScores) {
        // Puts the specified high scores in the preferences.
        for (int i = 0; i < MAX_HIGH_SCORES; i++) {
            preferences.putInteger(KEY_PREFIX_HIGH_SCORE + "." + i, highScores[i]);
        }
        preferences.flush();
    }

    public int[] getHighScores() {
        // Gets the high scores out of the preferences.
        final int[] results = new int[MAX_HIGH_SCORES];
        for (int i = 0; i < MAX_HIGH_SCORES; i++) {
            // A missing key reads as 0, so an empty store yields {0,0,0} and any positive score
            // takes place 0.
            results[i] = preferences.getInteger(KEY_PREFIX_HIGH_SCORE + "." + i, 0);
        }
        return results;
    }
}
