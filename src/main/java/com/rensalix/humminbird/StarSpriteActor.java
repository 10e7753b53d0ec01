/*
 * A collectible star that circles its base position, pulses in size and, when caught, calls
 * caughtStar and animateAddScore with five points on the bird and plays a sound. While onStage,
 * act advances two angles: one places the star on a circle of radius ROTATION_CIRCLE_SIZE around
 * its base, and the other drives the scale pulse that draw reads.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;

import java.util.Random;

public class StarSpriteActor extends ItemSpriteActor {

    private static final float ROTATION_DEGREES_PER_SECOND = 144;
    /**
     * At 720° per second the scale pulse repeats twice a second, while rotation at 144° per second
     * takes 2.5 s per circle.
     */
    private static final float SCALE_DEGREES_PER_SECOND = ROTATION_DEGREES_PER_SECOND * 5;
    private static final float ROTATION_CIRCLE_SIZE = 200;
    private static final int POINTS = 5;

    private Sound starSound;
    private float rotationDegrees;
    private float scaleDegrees;

    private float dx;
    private float dy;

    public StarSpriteActor(TextureAtlas atlas, Sound starSound, Random random) {
        super(atlas.findRegion("star"));
        this.starSound = starSound;
        // Random start angle, so stars created together circle out of step.
        rotationDegrees = (float) (random.nextDouble() * 360.0);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (onStage) {
            scaleDegrees = (scaleDegrees + (SCALE_DEGREES_PER_SECOND * delta)) % 360f;
            rotationDegrees = (rotationDegrees + (ROTATION_DEGREES_PER_SECOND * delta)) % 360f;
            // subtract last
            setPosition(getX() - dx, getY() - dy);
            // Angle 0 puts the star 200 above its base and 90 puts it 200 to the right; dx and dy
            // start at 0, so the first step removes nothing.
            dx = (float) Math.sin(rotationDegrees * MathUtils.degreesToRadians) * ROTATION_CIRCLE_SIZE;
            dy = (float) Math.cos(rotationDegrees * MathUtils.degreesToRadians) * ROTATION_CIRCLE_SIZE;
            // offset
            setPosition(getX() + dx, getY() + dy);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(1,1,1,opacity);
        // Scale swings between 0.8 and 1.0 around the region's center.
        float scale = (float) (0.9f + (0.1f * Math.sin(scaleDegrees * MathUtils.degreesToRadians)));
        batch.draw(region, getX(), getY(), region.originalWidth / 2, region.originalHeight / 2, region.originalWidth, region.originalHeight, scale, scale, 0);
        // Resets the tint so later batch draws are not faded by this star's opacity.
        batch.setColor(Color.WHITE);
    }

    @Override
    public void caught(BirdSpriteActor birdSpriteActor) {
        super.caught(birdSpriteActor);
        birdSpriteActor.caughtStar();
        birdSpriteActor.animateAddScore(POINTS);
        starSound.play();
    }
}
