/*
 * Fades in a full-viewport vertical gradient, bottomColor along the bottom edge and topColor along
 * the top, over fadeSeconds. act advances a fade amount from 0 to 1. draw moves each color from a
 * fully transparent copy of itself by that amount, and reset makes it transparent again.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.viewport.Viewport;

public class RectangleFader {

    private final Viewport viewport;
    private final Color topColor;
    private final Color topColorClear;
    private final Color bottomColor;
    private final Color bottomColorClear;
    private float rectangleFade = 0;
    private final Color c1 = new Color();
    private final Color c2 = new Color();
    private float fadeSeconds;

    public RectangleFader(Color topColor, Color bottomColor, Viewport viewport, float fadeSeconds) {
        this.viewport = viewport;
        this.topColor = topColor;
        this.topColorClear = new Color(topColor.r, topColor.g, topColor.b, 0);
        this.bottomColor = bottomColor;
        this.bottomColorClear = new Color(bottomColor.r, bottomColor.g, bottomColor.b, 0);
        this.fadeSeconds = fadeSeconds;
    }

    public void reset() {
        rectangleFade = 0;
    }

    public void act(float delta) {
        // With fadeSeconds 2, a delta of 0.5 adds 0.25 per call, so the fade is full after four
        // calls; the clamp holds it within 0..1.
        rectangleFade = MathUtils.clamp(rectangleFade + delta / fadeSeconds, 0, 1);
    }

    public void draw(ShapeRenderer shapeRenderer) {
        c1.set(bottomColorClear).lerp(bottomColor, rectangleFade);
        c2.set(topColorClear).lerp(topColor, rectangleFade);

        // Blending must be on for the partial alpha to show; it is turned off after the shape so
        // later drawing is not blended.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.rect(0, 0, viewport.getWorldWidth(), viewport.getWorldHeight(), c1, c1, c2, c2);
        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }
}
