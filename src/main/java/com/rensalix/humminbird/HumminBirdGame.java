/*
 * Entry point of the libGDX game. create builds the score, ad and rate managers on one shared
 * Preferences store, then the pitch detector and controller, then both screens. It starts on a
 * TransitionScreen from a black screen to the title screen. pause disposes the pitch detector and
 * resume builds a new one. The back key is forwarded to the current screen only when that screen
 * implements ScreenBackSupport.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;

public class HumminBirdGame extends Game {

    HighScoreManager highScoreManager;

    AdManager adManager;

    RateManager rateManager;

    HumminBirdNativeMethods nativeMethods;

    PitchDetector pitchDetector = null;

    RelativePitchController pitchController;

    private TitleScreen titleScreen;

    private MainGameScreen mainGameScreen;

    private static final String KEY_PREFS = "humminbird";

    public HumminBirdGame(HumminBirdNativeMethods nativeMethods) {
        this.nativeMethods = nativeMethods;
    }

    @Override
    public void create() {
        Preferences prefs = Gdx.app.getPreferences(KEY_PREFS);
        highScoreManager = new HighScoreManager(prefs);
        adManager = new AdManager(prefs);
        rateManager = new RateManager(prefs);

        pitchDetector = new PitchDetector();
        pitchController = new RelativePitchController();

        titleScreen = new TitleScreen(this);
        mainGameScreen = new MainGameScreen(this);

        final GameScreen blackScreen = new BlackScreen(this);
        setScreen(new TransitionScreen(this, blackScreen, titleScreen, 1.0f));
    }

    @Override
    public void pause() {
        super.pause();
        // pitchDetector starts null, so this check covers a pause that arrives before create has
        // run.
        if (pitchDetector != null) {
            pitchDetector.dispose();
        }
    }

    @Override
    public void resume() {
        // The new detector is built before super.resume, because Game.resume calls the current
        // screen's resume, and that screen should see the new instance.
        pitchDetector = new PitchDetector();
        super.resume();
    }

    @Override
    public void dispose() {
        // Releases only the current screen and the detector; the other screen built in create is
        // not disposed here.
        getScreen().dispose();
        pitchDetector.dispose();
    }

    public void onBackPressed() {
        final Screen screen = getScreen();
        // Screens opt in to back handling by implementing ScreenBackSupport; for any other screen
        // the key does nothing.
        if (screen instanceof ScreenBackSupport) {
            ((ScreenBackSupport) screen).onBackPressed();
        }
    }
}
