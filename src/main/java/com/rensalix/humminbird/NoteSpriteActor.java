/*
 * Note item the bird can catch. It is tinted with the colour it is given, and it wobbles while on
 * stage. When caught, it adds one point through the bird and plays a sound. act advances an angle
 * at 480 degrees per second, wrapped to 0 to 360, and draw turns that angle into a sine swing of
 * up to ±15 degrees.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.rensalix.rtttl.Note;

/**
 * A note that the bird can catch for points during the main game.
 */
public class NoteSpriteActor extends ItemSpriteActor {

    private final Note note;

    private static final float ROTATION_DEGREES_PER_SECOND = 480.0f;

    private static final int POINTS = 1;

    private Color color;

    private Sound noteSound;

    private float degrees;

    /**
     * Static, so that Level can read the note size before any note exists.
     */
    public static TextureAtlas.AtlasRegion noteRegion(TextureAtlas gameSprites) {
        return gameSprites.findRegion("note");
    }

    public NoteSpriteActor(final TextureAtlas atlas, final Note note, final Color color,
                           final Sound noteSound) {
        super(atlas.findRegion("note"));
        this.note = note;
        this.color = color;
        this.noteSound = noteSound;

    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (onStage) {
            // At 480 degrees per second a full wobble cycle takes 0.75 s.
            degrees = (degrees + ROTATION_DEGREES_PER_SECOND * delta) % 360;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Swing of ±15 degrees; for example, degrees = 90 gives 15 and degrees = 270 gives -15.
        final float rot = (float)(Math.sin(degrees * MathUtils.degreesToRadians) * 15);
        // Tints with the base class's fade opacity. The batch colour is reset to white afterwards
        // so that later draws are not tinted.
        batch.setColor(color.r, color.g, color.b, opacity);
        // The rotation origin is a quarter of the width and height in from the bottom-left corner,
        // at a scale of 1.
        batch.draw(region, getX(), getY(),
                region.originalWidth / 4,
                region.originalHeight / 4,
                region.originalWidth,
                region.originalHeight,
                1,
                1.0f,
                rot);
        batch.setColor(Color.WHITE);
    }

    @Override
    public void caught(BirdSpriteActor birdSpriteActor) {
        super.caught(birdSpriteActor);
        birdSpriteActor.animateAddScore(POINTS);
        // Plays at volume 1 and pitch 1, panned to the centre.
        noteSound.play(1.0f, 1.0f, 0.0f);
    }
}
