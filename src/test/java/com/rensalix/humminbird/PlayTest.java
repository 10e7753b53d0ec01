/*
 * Plays the game from launch the way a player would, checking each feature as it comes up: the
 * opening fade and launch count, the title's clouds and pitch rays, starting a game, flying,
 * scoring, near misses and shields, game over with its podium and rate button, pausing, ads and
 * the screen-on flag. Tests read private state through get, move actors onto the bird with meet,
 * and let game time pass with phone.run, so the game only moves on inside those calls. Preferences
 * written before boot, as launchedBefore does, let a test start on a later launch.
 */
package com.rensalix.humminbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Queue;
import com.google.android.gms.ads.InterstitialAd;
import com.rensalix.device.Phone;
import com.rensalix.rtttl.Note;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** One test for each thing the game does for its player, each started as Android starts the game. */
public class PlayTest extends GameOnPhone {

    /**
     * Tap points in screen pixels. OVER_FIRST and OVER_SECOND are the slots after the game-over
     * home button, so what they hit depends on which buttons game over shows: without the rate
     * button OVER_FIRST plays again, and once the rate button shows OVER_FIRST opens the rate
     * page.
     */
    private static final float[] PAUSE = {1840, 1000};
    private static final float[] MENU_HOME = {860, 540};
    private static final float[] MENU_RESUME = {1060, 540};
    private static final float[] OVER_HOME = {100, 100};
    private static final float[] OVER_FIRST = {280, 100};
    private static final float[] OVER_SECOND = {460, 100};

    private void tap(float[] point) {
        phone.tap(point[0], point[1]);
    }

    /**
     * Lets a short frame pass before reading the window flags, so a change made during the last
     * step has reached the window before it is checked.
     */
    private boolean keepsScreenOn() {
        phone.run(0.05f);
        return (phone.launcher.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * Writes the launch count straight into the game's preferences file before boot, so the next
     * boot counts as launch times + 1; passing 4 makes it the fifth launch, from which the rate
     * button shows.
     */
    private static void launchedBefore(int times) {
        RuntimeEnvironment.getApplication().getSharedPreferences(Phone.PREFERENCES, 0).edit()
                .putInt("timesLaunched", times).commit();
    }

    /**
     * Walks the level's item queue in order and returns the first item of the given class that is
     * not caught yet; the test fails if there is none.
     */
    private <T extends ItemSpriteActor> T firstItem(MainGameScreen screen, Class<T> kind) {
        Queue<ItemSpriteActor> items = ((Level) get(screen, "level")).itemSprites;
        for (ItemSpriteActor item : items) {
            if (kind.isInstance(item) && !item.isCaught()) {
                return kind.cast(item);
            }
        }
        throw new AssertionError("no " + kind.getSimpleName() + " ahead");
    }

    /** Puts an item on the bird; a star circles, so it is put there again once it moves. */
    protected void catchItem(MainGameScreen screen, ItemSpriteActor item) {
        meet(screen, item, 0, 0);
        if (!item.isCaught()) {
            meet(screen, item, 0, 0);
        }
        // By now the item must be caught, whether the first meet did it or the second.
        assertTrue(item.isCaught());
    }

    private Actor obstacle(MainGameScreen screen) {
        return get(screen, "currentObstacle");
    }

    /**
     * Places the current obstacle on the bird and asserts that the hit ended the game.
     */
    private void crash(MainGameScreen screen) {
        meet(screen, obstacle(screen), 0, 0);
        assertTrue(get(screen, "gameOver"));
    }

    /**
     * An actor counts as shown while it belongs to any stage.
     */
    private static boolean shows(Actor actor) {
        return actor.getStage() != null;
    }

    @Test
    public void launchFadesFromBlackIntoTheTitleAndCountsTheLaunch() {
        title();
        // The first screen recorded is the launch fade, from black into the title over one second.
        TransitionScreen fade = (TransitionScreen) phone.screens.get(0);
        assertTrue(get(fade, "screenFrom") instanceof BlackScreen);
        assertSame(phone.screen(), get(fade, "screenTo"));
        assertEquals(1f, get(fade, "totalTime"), 0);
        assertEquals(1, preferences().getInt("timesLaunched", 0));
        assertTrue("the ad manager keeps its time in the same file", preferences().contains("lastad"));
        assertNotNull(game().pitchDetector);
        // An interstitial is already loaded at launch, before any game is played.
        assertTrue(((InterstitialAd) get(phone.launcher, "nextAd")).isLoaded());
    }

    @Test
    public void titleDriftsItsCloudsAndPlotsTheSungRaysWithBatterySavingOn() {
        TitleScreen title = title();
        // On the title the screen-on flag is off.
        assertFalse(keepsScreenOn());
        Stage cloudStage = get(title, "cloudStage");
        for (String name : new String[] {"sunSprite", "birdSprite", "playButtonContainer"}) {
            assertSame(name, title.stage, ((Actor) get(title, name)).getStage());
        }
        // The sun, bird and play button sit on the main stage, while the four clouds sit on a
        // stage of their own.
        assertEquals(4, cloudStage.getActors().size);

        CloudAtlasSpriteActor cloud = get(title, "cloudSprite");
        float x = cloud.getX();
        phone.run(0.3f);
        assertTrue(cloud.getX() < x);
        // A cloud moved one unit past its own width off the left edge must wrap to the right edge
        // within one frame; the check allows 10 units of drift after the wrap.
        between(() -> cloud.setX(-cloud.getWidth() - 1));
        assertTrue("wrapped to the right", cloud.getX() > title.viewport.getWorldWidth() - 10);

        // Half a second of A4 must light pixels off the pixmap's middle row, tested through the
        // low byte of getPixel's RGBA8888 value; the midline row is skipped, so a flat line drawn
        // at rest does not count, and the scan runs on the render thread, between frames.
        phone.microphone.sing(Note.A4.hz);
        phone.run(0.5f);
        Pixmap rays = get(title, "levelsPixmap");
        AtomicInteger offMidline = new AtomicInteger();
        between(() -> {
            for (int px = 0; px < rays.getWidth(); px++) {
                for (int py = 0; py < rays.getHeight(); py++) {
                    if (py != rays.getHeight() / 2 && (rays.getPixel(px, py) & 0xff) != 0) {
                        offMidline.incrementAndGet();
                    }
                }
            }
        });
        assertTrue(offMidline.get() > 0);
    }

    @Test
    public void playFadesIntoANewGameThatTakesTheInputWhenTheFadeEnds() {
        TitleScreen title = title();
        phone.tap(960, 540);
        // During the fade the title's play button is disabled and no input processor is set; the
        // new game's multiplexer takes input only once the fade ends, through transitionComplete.
        await("the fade", () -> phone.screen() instanceof TransitionScreen);
        assertTrue(((Button) get(title, "playButton")).isDisabled());
        TransitionScreen fade = (TransitionScreen) phone.screen();
        assertSame(title, get(fade, "screenFrom"));
        assertEquals(1f, get(fade, "totalTime"), 0);
        assertNull(Gdx.input.getInputProcessor());
        MainGameScreen game = get(fade, "screenTo");
        await("the game", () -> phone.screen() == game);
        assertSame(game.multiplexer, Gdx.input.getInputProcessor());
    }

    @Test
    public void aHigherNoteFliesTheBirdHigher() {
        MainGameScreen screen = play();
        BirdSpriteActor bird = get(screen, "birdSpriteActor");
        phone.microphone.sing(Note.A3.hz);
        // A full second lets the bird settle on A3; A4 is 12 semitones higher and must lift it by
        // more than 500 of the world's 1080 units.
        phone.run(1);
        assertEquals(Note.A3.semitone, Note.semitoneFromHz(game().pitchDetector.getLastPitchHz()), 0.5f);
        float low = bird.getY();
        phone.microphone.sing(Note.A4.hz);
        phone.run(1);
        assertTrue(bird.getY() > low + 500);
    }

    @Test
    public void aNoteScoresOneAndAStarFiveWithAShieldEachWithAFloatingLabel() {
        MainGameScreen screen = play();
        BirdSpriteActor bird = get(screen, "birdSpriteActor");
        // A note adds 1 to the score, and a floating +1 label appears on the score stage.
        catchItem(screen, firstItem(screen, NoteSpriteActor.class));
        assertEquals(1, bird.getScore());
        assertEquals("1", get(screen, "scoreStr"));
        Actor label = null;
        for (Actor actor : ((Stage) get(screen, "scoreStage")).getActors()) {
            if (actor instanceof ScoreSpriteActor && "+1".equals(get(actor, "scoreStr"))) {
                label = actor;
            }
        }
        assertNotNull(label);
        // The label fades over a second of the game's time, so a frame of 0.1 s takes 0.1 s of it.
        TemporalAction fade = (TemporalAction)
                ((ParallelAction) label.getActions().first()).getActions().get(1);
        float[] faded = new float[2];
        // The fade time is read just before and just after one explicit render on the render
        // thread, so the difference is that single render's 0.1 s.
        between(() -> {
            faded[0] = fade.getTime();
            screen.render(0.1f);
            faded[1] = fade.getTime();
        });
        assertEquals(0.1f, faded[1] - faded[0], 0.001f);
        assertFalse(bird.isShielded());
        // A star adds 5, giving 1 + 5 = 6, and shields the bird.
        catchItem(screen, firstItem(screen, StarSpriteActor.class));
        assertEquals(6, bird.getScore());
        assertEquals("6", get(screen, "scoreStr"));
        assertTrue(bird.isShielded());
    }

    @Test
    public void aLeafMissedByAHairGivesTheStuntBonusOnceAndAShieldFlingsItAwayForItsPoints() {
        MainGameScreen screen = play();
        BirdSpriteActor bird = get(screen, "birdSpriteActor");
        LeafObstacleSpriteActor leaf = (LeafObstacleSpriteActor) obstacle(screen);
        // The leaf's centre is placed 10 ahead of the bird's centre and half the leaf's height
        // plus 40 above it, a near miss: it gives the 3-point stunt bonus and sets the leaf
        // spinning at 720 degrees a second. Repeating the same pass adds nothing.
        meet(screen, leaf, 10, leaf.getHeight() / 2 + 40);
        assertEquals(3, bird.getScore());
        assertEquals(720, Math.abs(leaf.getRotationDegreesPerSecond()), 0);
        meet(screen, leaf, 10, leaf.getHeight() / 2 + 40);
        assertEquals("once", 3, bird.getScore());

        catchItem(screen, firstItem(screen, StarSpriteActor.class));
        // Once shielded by the star, a dead-on hit does not end the game: it knocks the leaf down
        // for 5 more points, 3 + 5 + 5 = 13, and flings it more than 100 units forward within a
        // tenth of a second.
        meet(screen, leaf, 0, 0);
        assertFalse(get(screen, "gameOver"));
        assertTrue(leaf.isFallingDown());
        assertEquals(3 + 5 + 5, bird.getScore());
        float x = leaf.getX();
        phone.run(0.1f);
        assertTrue("flung forward", leaf.getX() > x + 100);
    }

    @Test
    public void gameOverKeepsTheScoreOnThePodiumAndOffersTheRateButtonFromTheFifthLaunch() {
        // The fourth earlier launch makes this boot the fifth, so the rate button shows at game
        // over.
        launchedBefore(4);
        MainGameScreen screen = play();
        BirdSpriteActor bird = get(screen, "birdSpriteActor");
        catchItem(screen, firstItem(screen, NoteSpriteActor.class));
        crash(screen);
        // After the crash the bird keeps falling.
        float y = bird.getY();
        phone.run(0.3f);
        assertTrue("the bird falls", bird.getY() < y);
        // The single point is saved as the top score under highscore.0, and the podium shows it in
        // first place (0) with a medal.
        assertEquals(1, preferences().getInt("highscore.0", -1));
        MedalsPodiumGroup podium = get(screen, "medalsPodiumGroup");
        assertTrue(shows(podium));
        assertEquals(0, (int) get(podium, "place"));
        assertTrue(shows(get(podium, "medalSprite")));
        assertEquals("1", ((String[]) get(podium, "scoreStrings"))[0]);
        // Game over shows its sign and all three buttons, rate included on this launch, and lets
        // the screen turn off.
        for (String name : new String[] {"gameOverSpriteActor", "playButtonContainer",
                "homeButtonContainer", "rateButtonContainer"}) {
            assertTrue(name, shows(get(screen, name)));
        }
        assertFalse(keepsScreenOn());
    }

    @Test
    public void playAgainStartsAFreshGameAndHomeGoesBackToTheTitle() {
        MainGameScreen first = play();
        crash(first);
        // Without the rate button, OVER_FIRST is play again; the check on shown(1) proves the
        // fresh game came through a new fade.
        tap(OVER_FIRST);
        await("a fresh game", () -> shown(0) instanceof MainGameScreen && shown(0) != first);
        MainGameScreen second = (MainGameScreen) shown(0);
        assertTrue(shown(1) instanceof TransitionScreen);
        assertEquals(0, ((BirdSpriteActor) get(second, "birdSpriteActor")).getScore());

        // Back during play opens the pause menu, whose home button fades back to the title.
        phone.back();
        phone.run(0.2f);
        tap(MENU_HOME);
        await("the title", () -> shown(0) instanceof TitleScreen);
        assertTrue(shown(1) instanceof TransitionScreen);
    }

    @Test
    public void pauseFreezesPlayUntilResumeAndTheAppsPauseReleasesTheMicrophone() {
        MainGameScreen screen = play();
        BirdSpriteActor bird = get(screen, "birdSpriteActor");
        // The pause button's tap takes effect after a short run.
        tap(PAUSE);
        phone.run(0.2f);
        assertTrue(get(screen, "paused"));
        assertTrue(shows(get(screen, "resumeButtonContainer")));
        float x = bird.getX();
        phone.run(0.3f);
        // While paused the bird's x stays fixed; after resume it moves on again.
        assertEquals(x, bird.getX(), 0);
        tap(MENU_RESUME);
        phone.run(0.1f);
        assertTrue(bird.getX() > x);

        PitchDetector detector = game().pitchDetector;
        phone.controller.pause();
        // libGDX lets the activity go on before the game hears of the pause on its next frame.
        await("the pause menu", () -> get(screen, "paused"));
        // The app's pause shuts the detector's executor down, so a tone sung afterwards leaves its
        // reading at 0.
        await("both detector threads end",
                () -> ((ExecutorService) get(detector, "executor")).isTerminated());
        phone.run(0.2f);
        phone.microphone.sing(Note.A4.hz);
        phone.run(0.5f);
        assertEquals("released", 0, detector.getLastPitchHz(), 0);
        // Resuming builds a new detector, which hears A4 again.
        phone.controller.resume();
        phone.run(0.5f);
        assertNotSame(detector, game().pitchDetector);
        assertEquals(Note.A4.semitone, Note.semitoneFromHz(game().pitchDetector.getLastPitchHz()), 0.5f);
    }

    @Test
    public void backOnTheTitleLeavesTheApp() {
        title();
        phone.back();
        // Back on the title finishes the activity.
        assertTrue(phone.launcher.isFinishing());
    }

    @Test
    public void rateOpensTheStorePageAndTheButtonStaysHiddenAfter() {
        launchedBefore(4);
        MainGameScreen screen = play();
        crash(screen);
        // With the rate button shown, OVER_FIRST hits rate, which opens the market link; a
        // RateManager built afresh on the same preferences then keeps the button hidden.
        tap(OVER_FIRST);
        assertEquals(Uri.parse("market://details?id=com.rensalix.humminbird"),
                shadowOf(phone.launcher).getNextStartedActivity().getData());
        assertFalse("hidden on the next launch",
                new RateManager(new AndroidPreferences(preferences())).shouldShowRateButton());
    }

    @Test
    public void anAdShowsWhenMoreThanThreeMinutesHavePassed() {
        title();
        long before = System.currentTimeMillis();
        // Setting the last ad 181 s back, just over the three-minute gap, makes starting a game
        // show an interstitial: the game starts paused, a new ad is loaded, and lastad moves to
        // the time of showing.
        preferences().edit().putLong("lastad", before - 181000).commit();
        phone.tap(960, 540);
        await("the game", () -> phone.screen() instanceof MainGameScreen);
        assertTrue(get(phone.screen(), "paused"));
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.contains("shown")));
        assertTrue("the next is loaded", ((InterstitialAd) get(phone.launcher, "nextAd")).isLoaded());
        assertTrue(preferences().getLong("lastad", 0) >= before);
    }

    @Test
    public void theScreenStaysOnOnlyWhilePlaying() {
        MainGameScreen screen = play();
        // The screen-on flag follows play: on while playing, off in the pause menu, on again after
        // resume, and off at game over.
        assertTrue(keepsScreenOn());
        phone.back();
        phone.run(0.2f);
        assertFalse(keepsScreenOn());
        tap(MENU_RESUME);
        assertTrue(keepsScreenOn());
        crash(screen);
        assertFalse(keepsScreenOn());
    }

    @Test
    public void pitchDirectionFollowsTheFourSemitoneWindowAndFadesAfterTenSilentFrames() {
        PitchUpDownController controller = new PitchUpDownController();
        // F4 is four semitones below A4, on the low edge of the window that A4 set, so it reads
        // DOWN. C4 falls below that window and slides it down to start at C4, so E4, four
        // semitones higher, now reads UP.
        controller.process(Note.A4.hz);
        assertEquals(PitchUpDownController.Direction.UP, controller.getLastDirection());
        controller.process(Note.F4.hz);
        assertEquals("nearer the window's low edge", PitchUpDownController.Direction.DOWN,
                controller.getLastDirection());
        controller.process(Note.C4.hz);
        assertEquals(PitchUpDownController.Direction.DOWN, controller.getLastDirection());
        controller.process(Note.E4.hz);
        assertEquals("the window slid down to C4", PitchUpDownController.Direction.UP,
                controller.getLastDirection());
        // Nine silent frames keep the last direction; the tenth clears it to null.
        for (int i = 0; i < 9; i++) {
            controller.process(0);
        }
        assertEquals(PitchUpDownController.Direction.UP, controller.getLastDirection());
        controller.process(0);
        assertNull(controller.getLastDirection());
    }

    @Test
    public void toastIsLoggedAndShown() {
        phone = Phone.boot();
        phone.launcher.toast("Sing higher");
        phone.run(0.05f);
        // The toast is both shown and logged under the TOAST tag.
        assertEquals("Sing higher", ShadowToast.getTextOfLatestToast());
        assertEquals("Sing higher", ShadowLog.getLogsForTag("TOAST").get(0).msg);
    }
}
