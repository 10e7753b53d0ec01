/*
 * Branch obstacle drawn as a bottom stub and a top part that share one pivot. It stands upright
 * from below, or hangs flipped 180 degrees from the top of the world. Collisions are tested
 * against fixed local rectangles, which are mirrored for the flipped case. Each hit that occurs
 * while the branch is not shaking starts a one-second damped shake and plays the leaf sound. The
 * branch is worth no points, and fallDown only sets a flag.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Random;

public class BranchSpriteActor extends Actor implements Obstacle {
    // Collision shape of the branch in local coordinates for the upright orientation
    private static final Rectangle[] COLLISION_RECTS = new Rectangle[] {
            rectFromTo(155,0,208, 45),
            rectFromTo(174,45,287, 169),
            rectFromTo(174,169,198, 277),
            rectFromTo(166,277,186, 347),
            rectFromTo(132,347,174, 361),
            rectFromTo(94,361,174, 384),
            rectFromTo(73,384,174, 443),
            rectFromTo(73,443,252, 493),
            rectFromTo(38,493,363, 638),
            rectFromTo(12,638,252, 701),
            rectFromTo(132,701,266, 792)
    };

    /**
     * Length of one shake.
     */
    private static final float TOTAL_SHAKING_TIME_SECONDS = 1;
    private final Sound leafSpinSound;

    /**
     * true draws upright from below; false draws rotated 180 degrees, hanging from above.
     */
    private boolean orientation;
    private Rectangle collisionRect = new Rectangle();
    private boolean fallingDown = false;
    private final TextureAtlas.AtlasRegion branchTopRegion;
    private final TextureAtlas.AtlasRegion branchBottomRegion;
    private boolean shaking = false;
    private float shakingTime = 0;

    public BranchSpriteActor(TextureAtlas atlas, Sound leafSpinSound) {
        branchTopRegion = atlas.findRegion("branch-top");
        branchBottomRegion = atlas.findRegion("branch-bottom");
        setWidth(branchTopRegion.getRegionWidth());
        // Height covers both pieces stacked.
        setHeight(branchTopRegion.getRegionHeight() + branchBottomRegion.getRegionHeight());
        this.leafSpinSound = leafSpinSound;
    }

    @Override public void act(float delta) {
        super.act(delta);
        if (shaking) {
            shakingTime += delta;
            // After one second the shake ends and its clock resets for the next hit.
            if (shakingTime >= TOTAL_SHAKING_TIME_SECONDS) {
                shakingTime = 0;
                shaking = false;
            }
        }
    }

    @Override public void draw(Batch batch, float parentAlpha) {
        float x = getX();
        float y = getY();

        float topYOffset = branchBottomRegion.getRegionHeight();
        // The bottom piece is drawn at x + 155 with origin 6, and the top at x with origin 161 and
        // -topYOffset. Both therefore rotate about the same world point, (x + 161, the branch
        // base).
        float bottomOriginX = 161 - 155;
        float bottomOriginY = 0;
        float topOriginX = 167 - 6;
        float topOriginY = -topYOffset;
        float orientationOffset;
        if (orientation) {
            orientationOffset = 0;
        } else {
            // When flipped, the pivot is raised to the top of the actor box, so the 180 degree
            // turn swings the branch down into that box.
            orientationOffset = getHeight();
        }

        // Damped oscillation of the branch while it is shaking
        float angle;
        float t = shakingTime;
        // Two full swings per second with a 5 degree amplitude that shrinks to zero at t = 1,
        // since cos(π/2) = 0. For example, at t = 0.125, sin(π/2) = 1 and cos(π/16) ≈ 0.98, giving
        // about -4.9 degrees.
        angle = 5 * (-MathUtils.sin(t * 4 * MathUtils.PI) / TOTAL_SHAKING_TIME_SECONDS) * MathUtils.cos(t * MathUtils.PI / 2 / TOTAL_SHAKING_TIME_SECONDS);
        if (!orientation) {
            // Negated so the shake direction looks the same on a flipped branch.
            angle = -angle;
        }
        batch.draw(branchBottomRegion, x + 155, y + orientationOffset, bottomOriginX, bottomOriginY, branchBottomRegion.getRegionWidth(), branchBottomRegion.getRegionHeight(), 1, 1, angle + (orientation ? 0 : 180));
        batch.draw(branchTopRegion, x, y + orientationOffset + topYOffset, topOriginX, topOriginY, branchTopRegion.getRegionWidth(), branchTopRegion.getRegionHeight(), 1, 1, angle + (orientation ? 0 : 180));
    }

    @Override public boolean overlaps(Circle birdBoundingCircle) {
        boolean overlaps = false;

        float x0 = getX();
        float y0 = getY();


        if (orientation) {
            for (int i = 0; i < COLLISION_RECTS.length; i++) {
                Rectangle rect = COLLISION_RECTS[i];
                // Offsets each local rectangle by the actor position.
                collisionRect.set(rect.getX() + x0, rect.getY() + y0, rect.getWidth(), rect.getHeight());
                // Ors across every rectangle with no early exit.
                overlaps |= Intersector.overlaps(birdBoundingCircle, collisionRect);
            }
        } else {
            // The drawing turns 180° about the pivot at x 161, so x mirrors about it.
            float x1 = x0 + 2 * 161;
            float y1 = y0 + getHeight();

            for (int i = 0; i < COLLISION_RECTS.length; i++) {
                Rectangle rect = COLLISION_RECTS[i];
                // Mirrors each rectangle on both axes, matching the 180° drawing.
                collisionRect.set(
                        x1 - rect.getX() - rect.getWidth(),
                        y1 - rect.getY() - rect.getHeight(),
                        rect.getWidth(),
                        rect.getHeight());
                overlaps |= Intersector.overlaps(birdBoundingCircle, collisionRect);
            }
        }

        // The sound plays only when a shake starts, so overlaps during a shake do not replay it.
        if (!shaking && overlaps) {
            shaking = true;
            leafSpinSound.play();
        }

        return overlaps;
    }

    /**
     * Only the flag changes; the branch keeps its position and gets no motion.
     */
    @Override public void fallDown(float yCollisionPoint) {
        if (!fallingDown) {
            fallingDown = true;
        }
    }

    @Override public int getPoints() {
        return 0;
    }

    @Override public void drawOutline(ShapeRenderer shapeRenderer) {
        shapeRenderer.setColor(Color.RED);
        float x0 = getX();
        float y0 = getY();
        if (orientation) {
            for (int i = 0; i < COLLISION_RECTS.length; i++) {
                Rectangle rect = COLLISION_RECTS[i];
                shapeRenderer.rect(rect.getX() + x0, rect.getY() + y0, rect.getWidth(), rect.getHeight());
            }
        } else {
            // The flipped outline also shows the whole actor box.
            shapeRenderer.rect(getX(), getY(), getWidth(), getHeight());
            float y1 = y0 + getHeight();
            // Uses the same mirroring as overlaps, so the outline matches the collider.
            float x1 = x0 + 2 * 161;
            for (int i = 0; i < COLLISION_RECTS.length; i++) {
                Rectangle rect = COLLISION_RECTS[i];
                shapeRenderer.rect(x1 - (rect.getX() + rect.getWidth()), y1 - (rect.getY() + rect.getHeight()), rect.getWidth(), rect.getHeight());
            }
        }
    }

    @Override public boolean isFallingDown() {
        return fallingDown;
    }

    public void setOrientation(boolean orientation) {
        this.orientation = orientation;
    }

    @Override public void reset(Random random) {
        // The orientation is chosen again later by randomizeY.
        orientation = false;
        fallingDown = false;
        shaking = false;
        shakingTime = 0;
    }

    private static Rectangle rectFromTo(int x0, int y0, int x1, int y1) {
        // Turns corner coordinates into a size. For example, (155, 0, 208, 45) becomes width 53,
        // height 45.
        return new Rectangle(x0, y0, x1 - x0, y1 - y0);
    }

    @Override public void addToStage(Stage stage) {
        stage.addActor(this);
    }

    @Override public void removeFromStage() {
        remove();
    }

    @Override public void randomizeY(Random random, Viewport viewport) {
        orientation = random.nextBoolean();
        // The offset lies in [0, 0.7 × height).
        float y = random.nextFloat() * getHeight() * 0.7f;

        if (orientation) {
            // Upright branches sink below the bottom edge by the offset.
            setY(-y);
        } else {
            // Flipped branches rise above the top edge by the offset.
            setY(viewport.getWorldHeight() - getHeight() + y);
        }
    }
}
