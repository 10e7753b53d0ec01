/*
 * Spinning ball obstacle from the "ball" region, worth 10 points, turning 480 degrees per second
 * with a circular collider.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Circle;

public class BallObstacleSpriteActor extends AbstractObstacleSpriteActor {

    private static final float ROTATION_DEGREES_PER_SECOND = 480;

    public BallObstacleSpriteActor(TextureAtlas atlas) {
        super(atlas, "ball", 10);
    }

    @Override public void putBoundingCircle(Circle circle) {
        // Centres the circle on the actor with half the smaller side as radius, so it fits inside
        // the sprite box.
        circle.set(getX() + getWidth()/2, getY() + getHeight()/2, Math.min(getWidth(), getHeight())/2);
    }

    @Override public float getRotationDegreesPerSecond() {
        return ROTATION_DEGREES_PER_SECOND;
    }
}
