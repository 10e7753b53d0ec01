/*
 * Contract for main-game obstacles: stage membership, position and size, overlap tests against the
 * bird's bounding circle, falling after a hit, random vertical placement, reset for reuse, drawing
 * a debug outline, and a point value.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Random;

public interface Obstacle {

    void addToStage(Stage stage);

    void setY(float y);

    float getY();

    void removeFromStage();

    float getHeight();

    boolean overlaps(final Circle birdBoundingCircle);

    void reset(final Random random);

    boolean isFallingDown();

    void fallDown(float yCollisionPoint);

    void randomizeY(final Random random, final Viewport viewport);

    void setX(float x);

    float getX();

    float getWidth();

    void drawOutline(ShapeRenderer shapeRenderer);

    int getPoints();
}
