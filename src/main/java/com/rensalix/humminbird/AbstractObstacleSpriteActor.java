/*
 * Base for obstacles drawn from a single atlas sprite. Each act spins the sprite at the subclass's
 * rate and moves the actor left by xSpeed and vertically by ySpeed, both in pixels per second, and
 * draw copies the rotation and position onto the sprite. Subclasses supply the spin rate and fill
 * the bounding circle; overlaps and drawOutline refill one shared circle before using it. reset
 * sets the travel speeds, and fallDown reverses them once into a fast fling.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Random;

public abstract class AbstractObstacleSpriteActor extends Actor implements Obstacle {
    private float degrees;
    private float xSpeed = 2;
    private float ySpeed = 0;
    private boolean fallingDown = false;
    private final Circle boundingCircle = new Circle();
    private int points;
    private final AtlasSprite sprite;

    public AbstractObstacleSpriteActor(TextureAtlas atlas, String regionName, int points) {
        this.points = points;
        this.sprite = new AtlasSprite(atlas.findRegion(regionName));
        setSize(sprite.getWidth(), sprite.getHeight());
    }

    @Override public void act(float delta) {
        super.act(delta);
        // The modulo keeps the angle below 360 as it accumulates.
        degrees = (degrees + getRotationDegreesPerSecond()*delta) % 360;
        // Subtracting means a positive xSpeed moves the obstacle leftward.
        setX(getX() - xSpeed*delta);
        setY(getY() + ySpeed*delta);
    }

    @Override public void draw(Batch batch, float parentAlpha) {
        sprite.setRotation(degrees);
        sprite.setPosition(getX(), getY());
        sprite.draw(batch);
    }


    @Override public void fallDown(float yCollisionPoint) {
        if (!fallingDown) {
            fallingDown = true;
            // After reset, xSpeed is 120, so this gives -2880, and act's subtraction then sends
            // the obstacle rightward at 2880 pixels per second.
            xSpeed = -xSpeed * 24;
            // A collision point below zero sends the obstacle up at 2400 pixels per second; zero
            // or above sends it down.
            if (yCollisionPoint < 0) {
                ySpeed = 100 * 24;
            } else {
                ySpeed = -100 * 24;
            }
        }
    }

    public abstract float getRotationDegreesPerSecond();
    public abstract void putBoundingCircle(Circle circle);

    @Override public boolean isFallingDown() {
        return fallingDown;
    }

    @Override public void reset(Random random) {
        xSpeed = 120;
        // Vertical drift is uniform in [-120, 120) pixels per second.
        ySpeed = random.nextFloat()*240 - 120;
        degrees = 0;
        fallingDown = false;
    }

    @Override public int getPoints() {
        return points;
    }

    @Override public void drawOutline(ShapeRenderer shapeRenderer) {
        putBoundingCircle(boundingCircle);
        shapeRenderer.setColor(Color.RED);
        shapeRenderer.circle(boundingCircle.x, boundingCircle.y, boundingCircle.radius);
    }

    @Override public boolean overlaps(Circle birdBoundingCircle) {
        putBoundingCircle(boundingCircle);
        return boundingCircle.overlaps(birdBoundingCircle);
    }

    @Override public void addToStage(Stage stage) {
        stage.addActor(this);
    }

    @Override public void removeFromStage() {
        remove();
    }

    @Override public void randomizeY(Random random, Viewport viewport) {
        // Limits y so the whole sprite stays within the world height; the limit goes negative if
        // the sprite is taller than the world.
        float maxY = viewport.getWorldHeight() - getHeight();
        setY(random.nextFloat() * maxY);
    }
}
