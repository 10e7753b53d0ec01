/*
 * Draws an icon sprite over a button sprite, both from the same lower-left corner, and reports the
 * button's size as the minimum size.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

public class RoundButtonDrawable extends BaseDrawable {

    private final TextureAtlas.AtlasSprite buttonSprite;
    private final TextureAtlas.AtlasSprite iconSprite;

    public RoundButtonDrawable(TextureAtlas.AtlasRegion buttonRegion, TextureAtlas.AtlasRegion iconRegion) {
        buttonSprite = new TextureAtlas.AtlasSprite(buttonRegion);
        iconSprite = new TextureAtlas.AtlasSprite(iconRegion);
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        // width and height are ignored, so the sprites draw at their own size; the icon is drawn
        // last so it sits on top.
        buttonSprite.setPosition(x, y);
        buttonSprite.draw(batch);
        iconSprite.setPosition(x, y);
        iconSprite.draw(batch);
    }

    @Override
    public float getMinWidth() {
        return buttonSprite.getWidth();
    }

    @Override
    public float getMinHeight() {
        return buttonSprite.getHeight();
    }
}
