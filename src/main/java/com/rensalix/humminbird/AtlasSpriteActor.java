package com.rensalix.humminbird;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An actor that draws one atlas sprite at its position, in its colour.
 */
public class AtlasSpriteActor extends Actor {

    protected final TextureAtlas.AtlasSprite sprite;

    public AtlasSpriteActor(TextureAtlas.AtlasRegion region) {
        this(new TextureAtlas.AtlasSprite(region));
    }

    public AtlasSpriteActor(TextureAtlas.AtlasSprite sprite) {
        this.sprite = sprite;
        setSize(sprite.getWidth(), sprite.getHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The colour's alpha carries the fade actions.
        final Color color = getColor();
        sprite.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        sprite.setPosition(getX(), getY());
        sprite.draw(batch);
    }
}
