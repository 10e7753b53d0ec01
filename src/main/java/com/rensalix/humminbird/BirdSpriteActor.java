/*
 * Player bird actor. Each act raises the speed-up, picks horizontal acceleration from the
 * remaining star power, advances the wing frame, steers toward targetY, integrates both velocities
 * with friction and clamps, and updates the shield bubble. Velocity changes are applied per frame,
 * while positions advance by velocity times delta. Score popups go to the owning MainGameScreen,
 * and the vertical velocity sets the tilt in draw.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class BirdSpriteActor extends Actor {
    private static final float NORMAL_X_PIXELS_PER_SECOND = 925.7143f;
    private static final float MAX_X_PIXELS_PER_SECOND = 2777.1428f;
    private static final float MAX_Y_VELOCITY = 300;
    /**
     * caughtStar sets starPower to this many seconds, and calculateXSpeed counts it down.
     */
    private static final float STAR_EFFECT_DURATION_SECONDS = 6;
    private static final float EPSILON = 0.0001f;
    private static final float MAX_NORMAL_X_PIXELS_PER_SECOND = 1851.4286f;
    private static final float Y_FRICTION = 0.8f;

    private final MainGameScreen mainGameScreen;

    /**
     * Three wing-down and three wing-up entries, so each pose holds for three frames.
     */
    private final AtlasSprite[] frames = new AtlasSprite[6];
    private final TextureAtlas atlas;
    private final AtlasSprite bubbleRegion;
    private int frame = 0;
    private float xVelocity = 0;
    private float xAcceleration = 0;
    private float minY, maxY;
    private float xSpeedUp;
    private float yVelocity = 0;
    private float yAcceleration = 0;
    private boolean fallDown = false;
    /**
     * -1 means there is no target height.
     */
    private float targetY = -1;
    /**
     * Seconds of shield left. Above 1 the bird speeds up, and between 0 and 1 the bubble fades
     * out.
     */
    private float starPower = 0;
    private RainbowPalette shieldRainbow = new RainbowPalette(30);
    private float rainbowIndex = 0;
    private float bubbleOpacity = 0;
    private int score;

    public BirdSpriteActor(MainGameScreen mainGameScreen, TextureAtlas atlas, float minY, float maxY) {
        this.mainGameScreen = mainGameScreen;
        this.atlas = atlas;
        frames[0] = new AtlasSprite(atlas.findRegion("bird_wingdown"));
        frames[1] = new AtlasSprite(atlas.findRegion("bird_wingdown"));
        frames[2] = new AtlasSprite(atlas.findRegion("bird_wingdown"));
        frames[3] = new AtlasSprite(atlas.findRegion("bird_wingup"));
        frames[4] = new AtlasSprite(atlas.findRegion("bird_wingup"));
        frames[5] = new AtlasSprite(atlas.findRegion("bird_wingup"));
        bubbleRegion = new AtlasSprite(atlas.findRegion("bubble"));
        setSize(frames[0].getWidth(), frames[0].getHeight());
        this.minY = minY;
        // Stores the top limit minus the sprite height, so the sprite's top edge never passes the
        // given maxY.
        this.maxY = maxY - getHeight();
        xVelocity = NORMAL_X_PIXELS_PER_SECOND;
    }

    @Override public void act(float delta) {
        super.act(delta);

        // The speed-up grows 6 per second and raises the normal speed. For example, after 60 s the
        // normal speed is 925.7 + 360 = 1285.7, and it reaches the 1851.4 cap after about 154 s.
        xSpeedUp += 6 * delta;

        calculateXSpeed(delta);
        animateWing();
        // Runs before flightPhysics so the velocity it sets is used this frame.
        aimForTargetY();
        flightPhysics(delta);
        animateBubble(delta);
    }

    private void animateBubble(float delta) {
        if (starPower > 0) {
            // Steps one palette colour per frame, regardless of delta, and wraps after 30.
            rainbowIndex = (rainbowIndex + 1) % shieldRainbow.colors.length;
            if (starPower < 1) {
                // In the last second, opacity follows the remaining time, so the bubble fades out
                // with the shield.
                bubbleOpacity = starPower;
            } else {
                if (bubbleOpacity < 1) {
                    // Otherwise the bubble fades in over one second.
                    bubbleOpacity += delta;
                    if (bubbleOpacity > 1) {
                        bubbleOpacity = 1;
                    }
                } else {
                    bubbleOpacity = 1;
                }
            }
        }
    }

    private void calculateXSpeed(float delta) {
        if (fallDown) {
            xVelocity = 0;
            xAcceleration = 0;
        } else {
            if (starPower > 0) {
                starPower -= delta;
                if (starPower < 0) { starPower = 0; }
            }

            // Above one second of shield, x velocity grows 20 per frame. Otherwise it drops 40 per
            // frame until flightPhysics raises it back to the normal speed.
            if (starPower > 1) {
                xAcceleration = 20f;
            } else {
                xAcceleration = -40f;
            }
        }
    }

    private void aimForTargetY() {
        if ((!fallDown) && targetY != -1) {
            float deltaY = targetY - getY();
            if (Math.abs(deltaY) < EPSILON) {
                targetY = -1;
            } else {
                yAcceleration = 0;
                // Speed is 5 times the distance, capped at 1500. For example, 100 px away gives
                // 500 px/s toward the target. Acceleration is zeroed so the steering is not
                // fought.
                yVelocity = 5 * Math.signum(deltaY) * Math.min(Math.abs(deltaY), MAX_Y_VELOCITY);
            }
        }
    }

    private void flightPhysics(float delta) {
        if (fallDown) {
            // While falling, the downward acceleration grows by 60 every frame.
            yAcceleration -= 60f;
        }

        yVelocity += yAcceleration;
        if (Math.abs(yVelocity) < EPSILON) {
            yVelocity = 0;
        }
        // With a constant acceleration a, velocity settles where v = 0.8(v + a), so v = 4a. For
        // example, a = 10 levels off at 40.
        yVelocity *= Y_FRICTION;
        if (Math.abs(yAcceleration) < EPSILON) {
            yAcceleration = 0;
        }

        float y = getY() + yVelocity*delta;
        if (y > maxY) {
            y = maxY;
        }

        if (fallDown) {
            // A falling bird may sink two heights below minY, leaving the playfield.
            if (y < minY - getHeight()*2) {
                y = minY - getHeight()*2;
            }
        } else {
            if (y < minY) {
                y = minY;
            }
        }
        setY(y);

        xVelocity += xAcceleration;
        if (fallDown) {
            xVelocity = 0;
        } else {
            // Outside a fall, x velocity stays between the current normal speed and 2777.1.
            if (xVelocity > MAX_X_PIXELS_PER_SECOND) {
                xVelocity = MAX_X_PIXELS_PER_SECOND;
            } else if (xVelocity < getNormalSpeed()) {
                xVelocity = getNormalSpeed();
            }
        }

        if (Math.abs(xVelocity) < EPSILON) {
            xVelocity = 0;
        }
        if (Math.abs(xAcceleration) < EPSILON) {
            xAcceleration = 0;
        }

        setX(getX() + xVelocity * delta);
    }


    private void animateWing() {
        frame = (frame + 1) % frames.length;
    }

    @Override public void draw(Batch batch, float parentAlpha) {
        // Tilt is proportional to vertical speed. For example, 1500 px/s gives 37.5 degrees,
        // clamped to ±90.
        float degrees = yVelocity * 0.025f;
        if (degrees < -90) {
            degrees = -90;
        } else if (degrees > 90) {
            degrees = 90;
        }
        AtlasSprite sprite = frames[frame];
        sprite.setRotation(degrees);
        sprite.setPosition(getX(), getY());
        sprite.draw(batch);

        if (starPower > 0) {
            drawBubble(batch);
        }
    }

    private void drawBubble(Batch batch) {
        float birdCenterX = getX() + getWidth()/2;
        float birdCenterY = getY() + getHeight()/2;
        Color c = shieldRainbow.colors[(int) rainbowIndex];
        batch.setColor(c.r, c.g, c.b, bubbleOpacity);
        // Centres the tinted bubble on the bird's centre.
        batch.draw(bubbleRegion, birdCenterX - bubbleRegion.getRegionWidth()/2, birdCenterY - bubbleRegion.getRegionHeight()/2);
        // Restores the untinted colour so later batch draws are not tinted.
        batch.setColor(Color.WHITE);
    }

    public void accelerate(float dy) {
        yAcceleration += dy;
    }

    public float getYVelocity() {
        return yVelocity;
    }

    public float getYAcceleration() {
        return yAcceleration;
    }

    public void setYAcceleration(float acceleration) {
        yAcceleration = acceleration;
    }


    public void putBoundingCircle(Circle circle) {
        if (starPower > 0) {
            // While shielded, the collider is the bubble: half the bubble region's width.
            circle.set(getX() + getWidth()/2, getY() + getHeight()/2, bubbleRegion.getRegionWidth()/2);
        } else {
            // Unshielded, the radius is a quarter of the bird's smaller side, smaller than the
            // sprite.
            circle.set(getX() + getWidth() / 2, getY() + getHeight() / 2, 0.5f * Math.min(getWidth(), getHeight()) / 2);
        }
    }

    public void fallDown() {
        this.fallDown = true;
    }

    public void setTargetY(float targetY) {
        this.targetY = targetY;
    }

    public void caughtStar() {
        starPower = STAR_EFFECT_DURATION_SECONDS;
    }

    public boolean isShielded() {
        return starPower > 0;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        // Negative scores are stored as 0.
        this.score = score < 0 ? 0 : score;
    }

    public void animateAddScore(int points) {
        if (points > 0) {
            // Spawns the popup at the bird's top centre, and only for positive points.
            mainGameScreen.spawnScoreSprite(getX() + getWidth()/2, getY() + getHeight(), points);
        }
    }

    /**
     * Position, x velocity and bubble opacity keep their current values.
     */
    public void reset() {
        frame = 0;
        yVelocity = 0;
        yAcceleration = 0;
        fallDown = false;
        targetY = -1;
        starPower = 0;
        score = 0;
        xSpeedUp = 0;
    }

    public float getNormalSpeed() {
        // For example, a speed-up of 300 gives 1225.7, and any speed-up above 925.7 gives the
        // 1851.4 cap.
        return Math.min(NORMAL_X_PIXELS_PER_SECOND + xSpeedUp, MAX_NORMAL_X_PIXELS_PER_SECOND);
    }

    public float getxSpeedUp() {
        return xSpeedUp;
    }

    public void setxSpeedUp(float xSpeedUp) {
        this.xSpeedUp = xSpeedUp;
    }
}
