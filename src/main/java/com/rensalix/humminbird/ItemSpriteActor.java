/*
 * Base for items the bird can catch, sized from its atlas region's original dimensions. It offers
 * a bounding rectangle for catch tests and a caught flag. While the item is caught and on stage,
 * act makes it rise and fade. NoteSpriteActor reads opacity when it draws.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An item sprite that the bird can catch during the main game.
 */
public abstract class ItemSpriteActor extends Actor {

    /**
     * Pixels added to y on each act call once caught; it is not scaled by delta, so it is a step
     * per frame.
     */
    protected static final float CAUGHT_SPEED = 10.0f;

    protected boolean onStage = false;

    protected final TextureAtlas.AtlasRegion region;

    protected float opacity = 1.0f;

    protected boolean caught;

    public ItemSpriteActor(final TextureAtlas.AtlasRegion region) {
        this.region = region;
        setSize(region.originalWidth, region.originalHeight);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (onStage) {
            if (caught) {
                setY(getY() + CAUGHT_SPEED);
                // Opacity drops by 4 per second and is clamped at 0, so a caught item vanishes
                // after about 0.25 s.
                opacity = Math.max(opacity - 4.0f * delta, 0.0f);
            }
        }
    }

    /**
     * Fills the Rectangle the caller passes in rather than returning a new one.
     */
    public void putBoundingRectangle(Rectangle result) {
        result.set(getX(), getY(), region.originalWidth, region.originalHeight);
    }

    public boolean isCaught() {
        return caught;
    }

    /**
     * Here this only sets the flag; NoteSpriteActor's override also adds points and plays a sound
     * through the bird.
     */
    public void caught(final BirdSpriteActor birdSpriteActor) {
        caught = true;
    }

    public boolean isOnStage() {
        return onStage;
    }

    public void setOnStage(boolean onStage) {
        this.onStage = onStage;
    }
}
