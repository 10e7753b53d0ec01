/*
 * Banner that pops in by scaling with a swing-out curve over half a second. restartAnimation must
 * run before the first draw because it creates the sprite. It picks the high-score or game-over
 * image, sizes the actor to it and centres it at two thirds of the world height.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.viewport.Viewport;

public class GameOverSpriteActor extends Actor {
    private static final float TOTAL_ANIMATION_TIME = 0.5f;

    private TextureAtlas.AtlasSprite sprite;
    private float animationTime = 0;
    private final TextureAtlas atlas;
    private final Viewport viewport;

    public GameOverSpriteActor(TextureAtlas atlas, Viewport viewport) {
        this.atlas = atlas;
        this.viewport = viewport;
    }

    @Override public void act(float delta) {
        super.act(delta);
        animationTime += delta;
        // Clamping keeps the interpolation input at most 1, so the banner rests at full scale.
        if (animationTime > TOTAL_ANIMATION_TIME) {
            animationTime = TOTAL_ANIMATION_TIME;
        }
    }

    @Override public void draw(Batch batch, float parentAlpha) {
        // Swing-out starts at 0, overshoots past 1, then settles at 1.
        float scale = Interpolation.swingOut.apply(animationTime / TOTAL_ANIMATION_TIME);
        sprite.setScale(scale);
        sprite.setPosition(getX(), getY());
        sprite.draw(batch);
    }

    public void restartAnimation(boolean highScore) {
        animationTime = 0;

        if (highScore) {
            sprite = new TextureAtlas.AtlasSprite(atlas.findRegion("highscore"));
        } else {
            sprite = new TextureAtlas.AtlasSprite(atlas.findRegion("gameover"));
        }
        setSize(sprite.getWidth(), sprite.getHeight());
        // Centres horizontally and puts the centre at two thirds of the height. For example, a
        // 480-tall world gives a centre at y = 320.
        setPosition(viewport.getWorldWidth()/2 - getWidth()/2, viewport.getWorldHeight()*2/3 - getHeight()/2);
    }
}
