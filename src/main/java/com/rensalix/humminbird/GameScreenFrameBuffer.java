package com.rensalix.humminbird;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * A frame buffer that, when it ends, puts the GL viewport back to the given screen's viewport.
 */
public class GameScreenFrameBuffer extends FrameBuffer {

    private final GameScreen screen;

    public GameScreenFrameBuffer(GameScreen screen, Pixmap.Format format, int width, int height,
                                 boolean hasDepth) {
        super(format, width, height, hasDepth);
        this.screen = screen;
    }

    @Override
    public void end() {
        final Viewport viewport = screen.viewport;
        end(viewport.getScreenX(), viewport.getScreenY(), viewport.getScreenWidth(),
                viewport.getScreenHeight());
    }
}
