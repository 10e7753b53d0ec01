/*
 * Boots the game on a phone and checks rules that only show while it runs: how far and how
 * accurately the pitch detector hears the microphone, the rate call's fallback to the web store
 * page, and a branch shaking when touched. Each test boots its own phone through the GameOnPhone
 * helpers, which power it off again after the test.
 */
package com.rensalix.humminbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.badlogic.gdx.math.Circle;
import com.rensalix.device.Phone;
import com.rensalix.rtttl.Note;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules that need the running game: the pitch detector on the microphone, the rate
 * page, the branch. */
public class GameRulesTest extends GameOnPhone {

    /**
     * Sings a steady tone and lets 0.6 s of frames pass so the detector settles on it before its
     * last pitch is read; the silence checks below expect 0 here when nothing is heard.
     */
    private float heard(float hz) {
        phone.microphone.sing(hz);
        phone.run(0.6f);
        return game().pitchDetector.getLastPitchHz();
    }

    @Test
    public void thePitchDetectorReportsSungTonesWithinASemitoneAndNothingOutsideTheBand() {
        title();
        // Each tone must read back within one semitone, e.g. A3 is semitone 36 + 21 = 57, sung at
        // 220 Hz, so the reading must fall between semitones 56 and 58.
        for (Note note : new Note[] {Note.A3, Note.C4, Note.D5, Note.A5}) {
            assertEquals(note.name(), note.semitone, Note.semitoneFromHz(heard(note.hz)), 1);
        }
        // F#2 lies just above the band's low edge at E2; the loop checks that the reading holds on
        // ten later frames, not just on the first one.
        heard(Note.FS2.hz);
        for (int pass = 0; pass < 10; pass++) {
            phone.run(0.1f);
            assertEquals("F#2 on every pass", Note.FS2.semitone,
                    Note.semitoneFromHz(game().pitchDetector.getLastPitchHz()), 1);
        }
        // Zero Hz, C7 and C2 all lie outside the band, so the detector must report exactly 0 for
        // each of them.
        assertEquals("silence", 0, heard(0), 0);
        assertEquals("above G6", 0, heard(Note.C7.hz), 0);
        assertEquals("below E2", 0, heard(Note.C2.hz), 0);
    }

    @Test
    public void rateFallsBackToTheStorePageOverHttpsWhenNoStoreAppOpensIt() {
        phone = Phone.boot();
        // Only the https link to the store page is given a handler, a browser, so the market link
        // has nowhere to go and the rate call must fall back to this link.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/apps/details?id=com.rensalix.humminbird"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(phone.launcher.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checking on, starting an intent that nothing resolves throws instead of
        // quietly succeeding, so only a real fallback can pass this test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        phone.launcher.rateApp();
        // Only the intent's data is compared, since the browser intent that the launcher builds is
        // a different object from the one registered above.
        assertEquals(web.getData(), shadowOf(phone.launcher).getNextStartedActivity().getData());
    }

    @Test
    public void aBranchShakesForASecondWhenTouched() {
        MainGameScreen screen = play();
        BranchSpriteActor branch = get(screen, "branchSpriteActor");
        // With this orientation at the origin, (100, 900) lies clear of the branch and (200, 600)
        // lies on it; only the touch switches shaking on.
        branch.setOrientation(true);
        branch.setPosition(0, 0);
        assertFalse(branch.overlaps(new Circle(100, 900, 10)));
        assertFalse(get(branch, "shaking"));
        assertTrue(branch.overlaps(new Circle(200, 600, 10)));
        assertTrue(get(branch, "shaking"));
        // A touch on its own scores nothing.
        assertEquals(0, branch.getPoints());
        // 0.5 s alone is still inside the one-second shake; adding 0.6 s takes it to 1.1 s, which
        // ends it.
        branch.act(0.5f);
        assertTrue(get(branch, "shaking"));
        branch.act(0.6f);
        assertFalse(get(branch, "shaking"));
        // Hanging, it is turned about its pivot at x 161, so its widest part reaches left of x 0.
        branch.setOrientation(false);
        // Hanging, (300, 220) misses the branch while (-30, 220), left of its own x, still hits
        // it.
        assertFalse(branch.overlaps(new Circle(300, 220, 5)));
        assertTrue(branch.overlaps(new Circle(-30, 220, 5)));
    }
}
