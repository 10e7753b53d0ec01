/*
 * Cross-fades from one GameScreen to another through a single frame buffer, then hands control to
 * the target screen. Lifecycle calls are forwarded to both screens while the fade runs. Time only
 * advances once the target reports its assets loaded; until then the source alone is shown. At the
 * end the target becomes the game's screen, is told the transition finished, and this object
 * disposes the source screen, its stage and the buffer.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class TransitionScreen implements Screen {
    private final HumminBirdGame game;
    private final GameScreen screenFrom;
    private final GameScreen screenTo;
    private final FrameBuffer frameBuffer;
    private final Stage stage;
    private final float totalTime;
    protected final Interpolation interpolation;

    private float elapsed = 0;

    public TransitionScreen (HumminBirdGame game, GameScreen screenFrom, GameScreen screenTo, float totalTime) {
        this.game = game;
        this.screenFrom = screenFrom;
        this.screenTo = screenTo;
        this.totalTime = totalTime;
        interpolation = Interpolation.pow2Out;
        // The buffer matches the back-buffer size in pixels, which is why render draws it with the
        // same width and height as both the source and destination rectangle.
        frameBuffer = new GameScreenFrameBuffer(screenFrom, Pixmap.Format.RGB888, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
        stage = new Stage();
    }

    @Override
    public void show () {
        // Both screens are shown up front because render draws both of them each frame.
        screenFrom.show();
        screenTo.show();
    }

    @Override
    public void render (float delta) {
        Batch batch = stage.getBatch();
        float alpha = 1;
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();

        boolean clear = true;
        if (elapsed >= totalTime)
        {
            // Clamping keeps the end check below true on this frame; the buffer then holds only
            // the target, drawn at alpha 1.
            elapsed = totalTime;
            frameBuffer.begin();
            screenTo.render(delta);
            frameBuffer.end();
        }
        else if (!screenTo.isAssetsLoaded())
        {
            // The target is still rendered so it can keep loading, but its image is overwritten by
            // the source. The screen therefore shows only the source, and elapsed does not advance
            // until loading finishes.
            frameBuffer.begin();
            screenTo.render(delta);
            frameBuffer.end();
            frameBuffer.begin();
            screenFrom.render(delta);
            frameBuffer.end();
        }
        else
        {
            elapsed += delta;
            // pow2Out computes 1 - (1 - t)². For totalTime 1 and elapsed 0.5, alpha is 0.75: the
            // source is drawn at 0.25 opacity and the target at 0.75.
            alpha = interpolation.apply(elapsed / totalTime);

            // draw screen 1 into a buffer.
            frameBuffer.begin();
            screenFrom.render(delta);
            frameBuffer.end();

            // The source must reach the screen before the single buffer is reused for the target,
            // or its image would be lost.
            batch.begin();
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            batch.setColor(1, 1, 1, 1 - alpha);
            batch.draw(frameBuffer.getColorBufferTexture(), 0, 0, width, height, 0, 0, width, height, false, true);
            batch.end();

            frameBuffer.begin();
            screenTo.render(delta);
            frameBuffer.end();
            // Skipping the clear lets the target blend over the faded source instead of replacing
            // it.
            clear = false;
        }

        batch.begin();
        if (clear)
        {
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        }
        batch.setColor(1, 1, 1, alpha);
        batch.draw(frameBuffer.getColorBufferTexture(), 0, 0, width, height, 0, 0, width, height, false, true);
        batch.end();

        stage.draw();

        if (elapsed >= totalTime) {
            // Switches screens only after the final frame has been drawn.
            game.setScreen(screenTo);
            screenTo.transitionComplete();
            dispose();
        }
    }

    @Override
    public void resize (int width, int height) {
        screenFrom.resize(width, height);
        screenTo.resize(width, height);
    }

    @Override
    public void pause () {
        screenFrom.pause();
        screenTo.pause();
    }

    @Override
    public void resume () {
        screenFrom.resume();
        screenTo.resume();
    }

    @Override
    public void hide () {
        screenFrom.hide();
        screenTo.hide();
    }

    @Override
    public void dispose () {
        // screenTo is not disposed here because it has just become the game's active screen.
        screenFrom.dispose();
        stage.dispose();
        frameBuffer.dispose();
    }
}
