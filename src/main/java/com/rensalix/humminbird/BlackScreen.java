package com.rensalix.humminbird;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

/**
 * A plain black screen; the first fade starts from it.
 */
public class BlackScreen extends GameScreen {

    public BlackScreen(HumminBirdGame game) {
        super(game);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }
}
