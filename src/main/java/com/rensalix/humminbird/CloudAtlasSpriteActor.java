/*
 * Background cloud that drifts horizontally at a fixed velocity and jumps back to the right once
 * it has fully left the left edge.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.viewport.Viewport;

public class CloudAtlasSpriteActor extends AtlasSpriteActor {
    private final float velocity;
    private final Viewport viewport;

    public CloudAtlasSpriteActor(TextureAtlas.AtlasRegion atlasRegion, Viewport viewport, float velocity) {
        this(new TextureAtlas.AtlasSprite(atlasRegion), viewport, velocity);
    }

    public CloudAtlasSpriteActor(TextureAtlas.AtlasSprite sprite, Viewport viewport, float velocity) {
        super(sprite);
        this.velocity = velocity;
        this.viewport = viewport;
    }

    @Override public void act(float delta) {
        super.act(delta);

        moveBy(velocity * delta, 0);

        float x = getX();
        // Only the left edge wraps, so a wrapping cloud needs a negative velocity. For example,
        // width 100, world 800 and x = -105 move it to 795, keeping the overshoot.
        if (x < -sprite.getWidth()) {
            setX(sprite.getWidth() + x + viewport.getWorldWidth());
        }
    }
}
