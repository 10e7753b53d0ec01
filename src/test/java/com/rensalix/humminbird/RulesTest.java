/*
 * Checks the rules that play rests on, one class at a time with no game running: the relative
 * pitch window, high-score ranking, when the rate button shows, the gap between ads, and the note
 * table. The managers all read one preferences file through libGDX's Android preferences, which
 * the tests also edit directly to set the state a case needs.
 */
package com.rensalix.humminbird;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.rensalix.rtttl.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that play rests on, class by class, without the game running. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The raw file is written directly as well, for example to set lastad, which the managers then
     * read through the libGDX wrapper below.
     */
    private final SharedPreferences shared =
            RuntimeEnvironment.getApplication().getSharedPreferences("rules", 0);
    private final Preferences preferences = new AndroidPreferences(shared);

    @Test
    public void relativePitchMovesInsideItsOctaveSlidesOutsideAndHoldsInSilence() {
        RelativePitchController controller = new RelativePitchController();
        // The window starts an octave wide from C4, so E4, four semitones up, sits at 4/12. E5
        // lies above that window and slides it up until E5 sits on its top edge at 1, so the
        // window runs from E4. C5 is then 8 semitones in, at 8/12, and silence keeps that
        // position.
        controller.process(Note.E4.hz);
        assertEquals(4 / 12f, controller.getLastPosition(), 0.01f);
        controller.process(Note.E5.hz);
        assertEquals("on the slid window's top edge", 1, controller.getLastPosition(), 0.01f);
        controller.process(Note.C5.hz);
        assertEquals("the window now starts at E4", 8 / 12f, controller.getLastPosition(), 0.01f);
        controller.process(0);
        assertEquals(8 / 12f, controller.getLastPosition(), 0.01f);
    }

    @Test
    public void highScoresShiftDownRankTiesBelowAndIgnoreScoresUnderTheThird() {
        HighScoreManager scores = new HighScoreManager(preferences);
        // With 50, 30 and 10 stored, 40 takes rank 1, counted from 0, pushing 30 down to third and
        // dropping 10. A tie ranks below the equal score, so a second 40 takes rank 2 and drops
        // 30. A third 40 gets rank 3, outside the top three, and leaves the table unchanged.
        scores.processScore(50);
        scores.processScore(30);
        scores.processScore(10);
        assertEquals(1, scores.processScore(40));
        assertArrayEquals(new int[] {50, 40, 30}, scores.getHighScores());
        assertEquals("a tie ranks below", 2, scores.processScore(40));
        assertArrayEquals(new int[] {50, 40, 40}, scores.getHighScores());
        assertEquals(3, scores.processScore(40));
        assertArrayEquals(new int[] {50, 40, 40}, scores.getHighScores());
    }

    @Test
    public void theRateButtonShowsFromTheFifthLaunchUntilClicked() {
        // Each new RateManager counts as one launch here: the first four keep the button hidden
        // and the fifth shows it. Clicking rate hides it both on that manager and on later
        // launches.
        for (int launch = 1; launch < 5; launch++) {
            assertFalse(new RateManager(preferences).shouldShowRateButton());
        }
        RateManager fifth = new RateManager(preferences);
        assertTrue(fifth.shouldShowRateButton());
        fifth.registerRateClicked();
        assertFalse(fifth.shouldShowRateButton());
        assertFalse(new RateManager(preferences).shouldShowRateButton());
    }

    @Test
    public void adsWaitMoreThanThreeMinutesFromTheFirstCallOfALaunch() {
        long now = System.currentTimeMillis();
        // The first call of a launch never shows an ad, even ten minutes after the last one, and
        // it moves lastad to now. Later calls show an ad only past 180 s: 179 s is too soon and
        // 181 s is enough.
        shared.edit().putLong("lastad", now - 600000).commit();
        AdManager ads = new AdManager(preferences);
        assertFalse(ads.shouldShowAd());
        assertTrue(shared.getLong("lastad", 0) >= now);
        shared.edit().putLong("lastad", now - 179000).commit();
        assertFalse(ads.shouldShowAd());
        shared.edit().putLong("lastad", now - 181000).commit();
        assertTrue(ads.shouldShowAd());
    }

    @Test
    public void notesAgreeWithTheirOwnPitchAndSemitone() {
        // Every note's frequency must map back to its own semitone, and its semitone back to the
        // same constant. 452.893 Hz is 440 times 2 to the power 1/24, half a semitone above A4.
        assertEquals(440, Note.A4.hz, 0.001f);
        for (Note note : Note.values()) {
            assertEquals(note.name(), note.semitone, Note.semitoneFromHz(note.hz), 0.001f);
            assertSame(note, Note.findNoteFromSemitone(note.semitone));
        }
        assertEquals(Note.A4.semitone + 0.5f, Note.semitoneFromHz(452.893f), 0.001f);
    }
}
