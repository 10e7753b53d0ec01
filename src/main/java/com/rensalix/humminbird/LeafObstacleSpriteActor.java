/*
 * Spinning leaf obstacle that rewards a near miss. When the bird misses the inner collision circle
 * but enters a wider outer circle, the leaf triples its spin speed, plays a sound and awards three
 * points. This happens only once per reset. reset restores the normal spin and rearms the bonus,
 * so a reused leaf can pay out again.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;

import java.util.Random;

public class LeafObstacleSpriteActor extends AbstractObstacleSpriteActor {

    /**
     * The constructor's style argument indexes this array, so only 0 and 1 are valid.
     */
    private static final String[] STYLE_REGION_NAME = {
        "leaf", "leaf2"
    };

    private static final int LEAF_SPIN_SCORE = 3;

    private static final float ROTATION_DEGREES_PER_SECOND = 240.0f;

    private final Circle outerCircle = new Circle();

    private final Sound leafSpinSound;

    private final BirdSpriteActor bird;

    private boolean stuntBonus = false;

    private float rotationDegreesPerSecond = ROTATION_DEGREES_PER_SECOND;

    public LeafObstacleSpriteActor(final int style, final BirdSpriteActor bird, final TextureAtlas atlas,
                                   final Sound spinSound) {
        super(atlas, STYLE_REGION_NAME[style], 5);
        this.leafSpinSound = spinSound;
        this.bird = bird;
    }

    @Override
    public void putBoundingCircle(Circle result) {
        // The collision radius is half the smaller side minus 10 px; a 100x80 leaf gets a radius
        // of 30.
        result.set(getX() + getWidth() / 2, getY() + getHeight() / 2,
                Math.min(getWidth(), getHeight()) / 2 - 10);
    }

    @Override
    public boolean overlaps(final Circle birdBoundingCircle) {
        // The near-miss bonus is checked only when the bird is not colliding with the leaf.
        boolean result = super.overlaps(birdBoundingCircle);
        if (!result) {
            // stuntBonus limits the bonus to once until reset clears it.
            if (!stuntBonus) {
                outerCircle.set(getX() + getWidth() / 2, getY() + getHeight() / 2,
                        Math.min(getWidth(), getHeight()) / 2 * 1.4f);
                if (outerCircle.overlaps(birdBoundingCircle)) {
                    stuntBonus = true;
                    // A bird above the leaf's centre reverses the spin direction. In either case
                    // the speed triples, so 240 becomes 720 or -720 degrees per second.
                    if (birdBoundingCircle.y > outerCircle.y) {
                        rotationDegreesPerSecond *= -1;
                    }
                    rotationDegreesPerSecond *= 3;
                    leafSpinSound.play();
                    bird.animateAddScore(LEAF_SPIN_SCORE);
                }
            }
        }
        return result;
    }

    @Override
    public float getRotationDegreesPerSecond() {
        return rotationDegreesPerSecond;
    }

    @Override
    public void drawOutline(ShapeRenderer shapeRenderer) {
        super.drawOutline(shapeRenderer);
        shapeRenderer.setColor(Color.YELLOW);
        // outerCircle is set only by overlaps on a non-colliding frame, so the outline shows its
        // last computed position, or zeros before that.
        shapeRenderer.circle(outerCircle.x, outerCircle.y, outerCircle.radius);
    }

    @Override
    public void reset(Random random) {
        super.reset(random);
        rotationDegreesPerSecond = ROTATION_DEGREES_PER_SECOND;
        stuntBonus = false;
    }
}
