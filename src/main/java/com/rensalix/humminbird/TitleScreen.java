/*
 * Draws the animated title screen and starts the game when the play button is tapped. The
 * constructor builds two stages on the shared viewport: the inherited stage holds the sun, bird
 * and play button, and cloudStage holds the clouds and tree. Each frame, render lays down the
 * field background, then the stage, then rays made from the pitch detector's autocorrelation
 * buffer, then cloudStage on top. Tapping play pulses the button, disables it, plays a click and
 * hands off to a one-second TransitionScreen into MainGameScreen. Back exits the app.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class TitleScreen extends GameScreen implements ScreenBackSupport {
    /**
     * Scratch canvas for the waveform drawn by drawSunRays. It is cleared and redrawn every frame,
     * then uploaded into levelsTexture, which is created from it in the constructor.
     */
    private final Pixmap levelsPixmap = new Pixmap(480, 120, Pixmap.Format.RGBA8888);
    /**
     * Shares the viewport with stage but is drawn after the sun rays, so the clouds and tree cover
     * them. It is never added to the input multiplexer, so its actors get no input.
     */
    private final Stage cloudStage = new Stage(viewport);
    private final TextureAtlas titleSprites = new TextureAtlas("title.atlas");
    private final Texture fieldTexture = new Texture("img/field.png");
    private final SpriteBatch batch;
    private final AtlasSpriteActor sunSprite;
    private final AtlasSpriteActor cloudSprite;
    private final AtlasSpriteActor smallCloudSprite0;
    private final AtlasSpriteActor smallCloudSprite1;
    private final AtlasSpriteActor treeSprite;
    private final AtlasSpriteActor birdSprite;
    private final Sound clickSound;
    private final Button playButton;
    private final Container playButtonContainer;
    private final Texture levelsTexture;

    public TitleScreen(HumminBirdGame game) {
        super(game);

        TextureAtlas.AtlasRegion smallCloudRegion = titleSprites.findRegion("cloud-small");
        batch = new SpriteBatch();
        batch.setProjectionMatrix(viewport.getCamera().combined);

        // When the field is wider than the world it is drawn centred, so its left edge sits
        // leftMargin units off-screen. For example, a 2000-wide field in a 1920-wide world gives
        // leftMargin 40, and the bird is placed at x = -40 to line up with that edge. A narrower
        // field is stretched to x = 0, so the margin is 0.
        float leftMargin;
        if (fieldTexture.getWidth() >= viewport.getWorldWidth())
            leftMargin = -(viewport.getWorldWidth() - fieldTexture.getWidth()) / 2.f;
        else
            leftMargin = 0.f;

        sunSprite = new AtlasSpriteActor(new TextureAtlas.AtlasSprite(titleSprites.findRegion("sun")));
        // Pins the sun to the top-left corner; drawSunRays fans its rays out from that corner.
        sunSprite.setPosition(0, viewport.getWorldHeight() - sunSprite.getHeight());
        stage.addActor(sunSprite);

        cloudSprite = new CloudAtlasSpriteActor(titleSprites.findRegion("cloud"), viewport, -25.f);
        cloudSprite.setPosition(957.f, 858.f);
        cloudStage.addActor(cloudSprite);
        smallCloudSprite0 = new CloudAtlasSpriteActor(smallCloudRegion, viewport, -20.f);
        smallCloudSprite0.setPosition(402.f, 883.f);
        cloudStage.addActor(smallCloudSprite0);
        smallCloudSprite1 = new CloudAtlasSpriteActor(smallCloudRegion, viewport, -15.f);
        smallCloudSprite1.setPosition(1556.f, 763.f);
        cloudStage.addActor(smallCloudSprite1);

        treeSprite = new AtlasSpriteActor(new TextureAtlas.AtlasSprite(titleSprites.findRegion("tree")));
        // Right-aligns the tree with a 25-unit margin. It sits on cloudStage, so it is drawn above
        // the rays.
        treeSprite.setPosition(viewport.getWorldWidth() - treeSprite.getWidth() - 25.f, 339.f);
        cloudStage.addActor(treeSprite);

        birdSprite = new AtlasSpriteActor(titleSprites.findRegion("bird"));
        birdSprite.setPosition(-leftMargin, 50.f);
        stage.addActor(birdSprite);

        clickSound = Gdx.audio.newSound(Gdx.files.internal("data/click.wav"));

        TextureRegion playButtonRegion = titleSprites.findRegion("play-button");
        playButton = new Button(new TextureRegionDrawable(playButtonRegion));
        playButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                playButtonPressed();
            }
        });
        playButtonContainer = new Container(playButton);
        // Transform must be on for the scaleTo actions in playButtonPressed to visibly scale the
        // button.
        playButtonContainer.setTransform(true);
        playButtonContainer.setPosition(viewport.getWorldWidth() / 2.f, viewport.getWorldHeight() / 2.f);
        stage.addActor(playButtonContainer);
        // Only stage is routed input, which is what lets the play button receive taps.
        multiplexer.addProcessor(stage);

        levelsTexture = new Texture(levelsPixmap);
    }

    @Override
    public void show() {
        super.show();
        // Called on each show, including when a TransitionScreen shows this screen again.
        game.nativeMethods.setBatterySaving(true);
    }

    @Override
    public void render(float delta) {
        // Both stages advance before anything is drawn, so cloud movement and the button pulse use
        // the same delta.
        stage.act(delta);
        cloudStage.act(delta);

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();
        // Centres an oversized field; for a 2000-wide texture in a 1920-wide world, fieldX = -40.
        // A field narrower than the world is instead stretched over the whole world.
        float fieldX = (viewport.getWorldWidth() - fieldTexture.getWidth()) / 2.f;
        float fieldY = (viewport.getWorldHeight() - fieldTexture.getHeight()) / 2.f;
        if (fieldTexture.getWidth() >= viewport.getWorldWidth()) {
            batch.draw(fieldTexture, fieldX, fieldY);
        } else {
            batch.draw(fieldTexture, 0, 0, viewport.getWorldWidth(), viewport.getWorldHeight());
        }
        batch.end();
        stage.draw();

        // The rays go after stage and before cloudStage, so they overlay the sun but sit under the
        // clouds and tree.
        batch.begin();
        drawSunRays();
        batch.end();
        cloudStage.draw();
    }

    private void playButtonPressed() {
        // A 0.05 s shrink to 95 % followed by a 0.05 s return, run on the container because that
        // is where transform is enabled.
        playButtonContainer.addAction(Actions.sequence(Actions.scaleTo(0.95f, 0.95f, 0.05f), Actions.scaleTo(1.f, 1.f, 0.05f)));
        // Disabling the button keeps further taps from starting a second transition while the fade
        // runs.
        playButton.setDisabled(true);
        clickSound.play();
        // The transition renders this screen and the new game screen together and disposes this
        // screen once the fade ends.
        game.setScreen(new TransitionScreen(game, this, new MainGameScreen(game), 1f));
    }

    // Plots the autocorrelation buffer as a waveform and draws it as rays fanning out from the sun.
    private void drawSunRays() {
        PitchDetector pitchDetector = game.pitchDetector;

        int minIndex = pitchDetector.getMinAutoCorrelationBufferIndex();
        int maxIndex = pitchDetector.getMaxAutoCorrelationBufferIndex();
        float[] autoCorrelation = pitchDetector.autoCorrelationBuffer;
        // Largest absolute sample in the index range, used to scale the plot. If every sample is
        // zero it stays 0, and the plot becomes a flat midline.
        float max = 0;
        for (int i = minIndex; i < maxIndex; i++)
            if (Math.abs(autoCorrelation[i]) > max) {
                max = Math.abs(autoCorrelation[i]);
            }

        // The fill uses a fully transparent colour, so only the drawn line shows when the texture
        // is blended.
        levelsPixmap.setColor(0, 0, 0, 0);
        levelsPixmap.fill();
        float width = levelsPixmap.getWidth();
        float height = levelsPixmap.getHeight();

        int px = 0;
        int py = (int) (height / 2);
        int N = maxIndex - minIndex;
        levelsPixmap.setColor(1, 0.8f, 0.53f, 1);
        boolean first = true;
        for (int i = minIndex; i < maxIndex; i++) {
            float sample = autoCorrelation[i];

            // Maps the index range onto 0..1 across the pixmap width. When minIndex equals
            // maxIndex the loop never runs, so N is never used as a divisor of zero.
            float x = (float) (i - minIndex) / N;
            int nx = (int) (x * width);
            // Pixmap rows grow downward, so positive samples rise above the midline. With height
            // 120, a sample equal to max lands at 60 - 0.9 * 60 = 6, and -max lands at 114,
            // leaving a 10 % margin.
            int ny = (int) (height / 2 - (max == 0 ? 0 : 0.9f * sample / max) * height / 2);
            // The first sample only sets the start point; every later one draws a segment from the
            // previous point.
            if (!first)
                levelsPixmap.drawLine(px, py, nx, ny);
            first = false;
            px = nx;
            py = ny;
        }
        // Uploads the freshly drawn pixmap into the existing texture, so no texture is allocated
        // per frame.
        levelsTexture.draw(levelsPixmap, 0, 0);

        float sunCenterX = 0;
        float sunCenterY = viewport.getMaxWorldHeight();
        float sunRadius = sunSprite.getWidth();
        // Five rays at -90, -67.5, -45, -22.5 and 0 degrees fan a quarter circle from straight
        // down to straight right around the top-left corner.
        float degrees = -90;
        for (int i = 0; i < 5; i++) {
            float rad = degrees * MathUtils.degreesToRadians;
            // The first terms place the ray start one sun-width from the corner along the ray. The
            // sin/cos terms shift it back by half the strip height perpendicular to the ray, so
            // the strip is centred on that line. At -90° this gives rx = -60 for a 120-high strip,
            // spanning x -60..60.
            float rx = ((float) Math.cos(rad) * sunRadius) + sunCenterX + ((float) Math.sin(rad) * (levelsTexture.getHeight() / 2.f));
            float ry = ((float) Math.sin(rad) * sunRadius) + sunCenterY - ((float) Math.cos(rad) * (levelsTexture.getHeight() / 2.f));
            // Rotates about the strip's bottom-left corner, which the offset above has placed.
            // flipY is true because pixmap rows run top-down.
            batch.draw(
                    levelsTexture,
                    rx,
                    ry,
                    0,
                    0,
                    levelsTexture.getWidth(),
                    levelsTexture.getHeight(),
                    1,
                    1,
                    degrees,
                    0,
                    0,
                    levelsTexture.getWidth(),
                    levelsTexture.getHeight(),
                    false,
                    true
            );
            degrees += 22.5f;
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        titleSprites.dispose();
        fieldTexture.dispose();
        levelsTexture.dispose();
        levelsPixmap.dispose();
        batch.dispose();
        cloudStage.dispose();
        clickSound.dispose();
    }

    @Override
    public void onBackPressed() {
        // Back on the title screen leaves the application.
        Gdx.app.exit();
    }
}
