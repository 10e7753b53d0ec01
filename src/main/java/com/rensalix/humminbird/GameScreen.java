package com.rensalix.humminbird;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

/**
 * Base of the game's screens: a 1080-unit-high world with a stage on it, and an input multiplexer
 * that starts with the screen itself and takes the input once the fade into the screen ends.
 */
public abstract class GameScreen extends InputAdapter implements Screen {

    protected final HumminBirdGame game;

    protected final ExtendViewport viewport = new ExtendViewport(1620, 1080, 0, 1080);

    protected final Stage stage;

    protected final InputMultiplexer multiplexer = new InputMultiplexer(this);

    public GameScreen(HumminBirdGame game) {
        this.game = game;
        // The stage sizes the viewport to the screen with its camera centred, before the subclass
        // constructors lay out against the world size.
        stage = new Stage(viewport);
    }

    /**
     * Every screen loads its assets in its constructor.
     */
    public boolean isAssetsLoaded() {
        return true;
    }

    /**
     * Called when the fade into this screen ends.
     */
    public void transitionComplete() {
        Gdx.input.setInputProcessor(multiplexer);
    }

    @Override
    public void show() {
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height, true);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
        if (Gdx.input.getInputProcessor() == multiplexer) {
            Gdx.input.setInputProcessor(null);
        }
    }

    @Override
    public void dispose() {
        stage.dispose();
    }
}
