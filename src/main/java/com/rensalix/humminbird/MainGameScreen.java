/*
 * Runs one round of a singing game: each frame the last detected pitch is turned into a target
 * height for a bird, the world stage scrolls to follow it, and collisions with items and obstacles
 * add score or end the round. render drives everything in a fixed order: prepare visible items,
 * steer the bird, act the stages unless paused, recycle the single obstacle, test collisions, then
 * draw the background, the world and the UI. Two viewports are used, the inherited world viewport
 * that follows the bird and scoreViewport for score text, buttons and overlays. The flags gameOver
 * and paused, the window offset windowX and currentObstacle are shared by all these steps, and
 * reset must run before the first frame.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Random;

public class MainGameScreen extends GameScreen implements ScreenBackSupport {

	/**
	 * Scratch circle refilled by putBoundingCircle before each test; gameOver reads the value left
	 * by detectObstacleSpriteCollision in the same frame.
	 */
	private Circle birdBoundingCircle = new Circle();
	private Rectangle itemBoundingRectangle = new Rectangle();

	/** Main game state variables **/
	private float windowX;
	/**
	 * render sets this back to 0 each frame, so the vertical parallax offset and camera offset
	 * stay at zero.
	 */
	private float windowY;
	/**
	 * reset rebuilds the generator from this seed, so every new round starts its obstacle and
	 * level draws from the same state.
	 */
	private static final long RANDOM_SEED = 789514;
	/**
	 * Obstacles are placed only at x positions that are multiples of this spacing.
	 */
	private static final float OBSTACLE_FREQUENCY_X = 2430;
	private String scoreStr = "0";
	private boolean gameOver = false;
	/**
	 * Reused by spawnScoreSprite to convert coordinates without allocating.
	 */
	private Vector2 scoreSpriteVector = new Vector2();
	/**
	 * While true, neither stage acts, but render still draws every frame.
	 */
	private boolean paused;

	private Random random = new Random(RANDOM_SEED);
	/**
	 * Only one obstacle is on the stage at a time; it stays null until the first recycleObstacle
	 * call picks one.
	 */
	private Obstacle currentObstacle;
	private Level level;

	/** Graphics **/
	private Viewport scoreViewport = new ExtendViewport(1620, 1080, 0, 1080);
	/**
	 * Holds the measured width of scoreStr so the score can be right-aligned.
	 */
	private GlyphLayout scoreLayout = new GlyphLayout();
	/**
	 * UI stage; it gets input through the multiplexer and keeps acting after game over.
	 */
	private Stage scoreStage = new Stage(scoreViewport);
	private final BitmapFont bitmapFont = new BitmapFont(Gdx.files.internal("data/score.fnt"));
	private final BitmapFont bitmapFontHalf = new BitmapFont(Gdx.files.internal("data/score-half.fnt"));
	private final BitmapFont scoreSpriteFont = new BitmapFont(Gdx.files.internal("data/score-sprite.fnt"));
	/**
	 * Holds the item actors currently inside the visible window; prepareLevel moves items in and
	 * out of it.
	 */
	private Group noteGroup = new Group();
	private final TextureAtlas gameSprites = new TextureAtlas("game.atlas");
	private final BirdSpriteActor birdSpriteActor = new BirdSpriteActor(this, gameSprites, 0, viewport.getWorldHeight());
	private final GameOverSpriteActor gameOverSpriteActor = new GameOverSpriteActor(gameSprites, scoreViewport);
	private MedalsPodiumGroup medalsPodiumGroup = new MedalsPodiumGroup(gameSprites, scoreViewport, bitmapFontHalf);


	/** Messages **/
	private final AtlasSpriteActor instructionsActor = new AtlasSpriteActor(gameSprites.findRegion("instructions"));

	/** General Assets **/
	private final Sound bounceSound;
	private Sound clickSound;
	private Sound collideSound;
	private Sound noteSound;
	private Sound starSound;
	private final Sound leafSpinSound;
	private final BallObstacleSpriteActor ballSpriteActor;
	private final LeafObstacleSpriteActor leafSpriteActor;
	private final LeafObstacleSpriteActor leaf2SpriteActor;
	private final BranchSpriteActor branchSpriteActor;
	private final Texture backgroundTex;

	/** Rendering **/
	private final SpriteBatch batch;
	private ShapeRenderer shapeRenderer;
	/**
	 * The background source offset moves one texel per 32 world units; e.g. windowX 3200 gives a
	 * source x of 100.
	 */
	private static final float PARALLAX = 0.03125f;
	/**
	 * Both fade colors share one RGB; only alpha differs, so the game-over rectangle fades from
	 * transparent at the top to opaque at the bottom.
	 */
	private static final Color RECTANGLE_FADE_TOP_COLOR = Color.valueOf("37c83700");
	private static final Color RECTANGLE_FADE_BOTTOM_COLOR = Color.valueOf("37c837ff");
	private RectangleFader rectangleFader;

	/** Menu buttons **/
	private Button resumeButton;
	private Container resumeButtonContainer;
	/**
	 * Read once per screen; it decides whether the rate button appears at game over and shifts the
	 * play button one slot right.
	 */
	private final boolean showRateButton;
	private Button rateButton;
	private Container rateButtonContainer;
	private Button playButton;
	private Container playButtonContainer;
	private Button homeButton;
	private Container homeButtonContainer;
	private Button pauseButton;
	private Container pauseButtonContainer;

	/**
	 * Builds all UI and audio, shows only the instructions and pause button at first, and calls
	 * reset to start the round.
	 */
	public MainGameScreen(final HumminBirdGame game) {
		super(game);

		instructionsActor.setPosition(
				scoreViewport.getWorldWidth() / 2 - instructionsActor.getWidth() / 2,
				scoreViewport.getWorldHeight() / 2 - instructionsActor.getHeight() / 2
		);
		scoreStage.addActor(instructionsActor);
		// Alpha starts at 0 so fadeIn has something to fade from; the sequence lasts 3.5 seconds
		// and then removes the actor itself.
		instructionsActor.setColor(new Color(1f, 1f, 1f, 0f));
		instructionsActor.addAction(Actions.sequence(
				Actions.fadeIn(0.5f),
				Actions.delay(2f),
				Actions.fadeOut(1f),
				Actions.removeActor()
		));

		bounceSound = Gdx.audio.newSound(Gdx.files.internal("data/bounce.wav"));
		clickSound = Gdx.audio.newSound(Gdx.files.internal("data/click.wav"));
		collideSound = Gdx.audio.newSound(Gdx.files.internal("data/collide.wav"));
		noteSound = Gdx.audio.newSound(Gdx.files.internal("data/note.wav"));
		starSound = Gdx.audio.newSound(Gdx.files.internal("data/star.wav"));
		leafSpinSound = Gdx.audio.newSound(Gdx.files.internal("data/leafspin.wav"));

		ballSpriteActor = new BallObstacleSpriteActor(gameSprites);
		leafSpriteActor = new LeafObstacleSpriteActor(0, birdSpriteActor, gameSprites, leafSpinSound);
		leaf2SpriteActor = new LeafObstacleSpriteActor(1, birdSpriteActor, gameSprites, leafSpinSound);
		branchSpriteActor = new BranchSpriteActor(gameSprites, leafSpinSound);

		backgroundTex = new Texture("img/forest-background.jpg");
		backgroundTex.setFilter(
				Texture.TextureFilter.Linear,
				Texture.TextureFilter.Linear
		);
		// Repeat wrap is needed because the source offset grows without limit as windowX
		// increases.
		backgroundTex.setWrap(
				Texture.TextureWrap.Repeat,
				Texture.TextureWrap.Repeat
		);

		batch = new SpriteBatch();
		batch.setProjectionMatrix(viewport.getCamera().combined);
		shapeRenderer = new ShapeRenderer();

		final TextureAtlas.AtlasRegion buttonRegion = gameSprites.findRegion("button");
		final TextureAtlas.AtlasRegion resumeIconRegion = gameSprites.findRegion("resume");
		resumeButton = new Button(new RoundButtonDrawable(buttonRegion, resumeIconRegion));
		resumeButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent changeEvent, Actor actor) {
				resumeButtonPressed();
			}
		});
		resumeButtonContainer = new Container<>(resumeButton);
		resumeButtonContainer.setTransform(true);
		// Placed right of center at one third of the height; the pause menu and pause() move it to
		// mid-height beside the home button.
		resumeButtonContainer.setPosition(
				scoreViewport.getWorldWidth() / 2 + resumeButton.getWidth() / 2 + 20,
				scoreViewport.getWorldHeight() / 3);

		showRateButton = game.rateManager.shouldShowRateButton();
		final TextureAtlas.AtlasRegion rateIconRegion = gameSprites.findRegion("rate");
		rateButton = new Button(new RoundButtonDrawable(buttonRegion, rateIconRegion));
		rateButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent changeEvent, Actor actor) {
				rateButtonPressed();
			}
		});
		rateButtonContainer = new Container<>(rateButton);
		rateButtonContainer.setTransform(true);
		// Top-left row of game-over buttons: home takes the first slot, rate the second, play the
		// second or third.
		rateButtonContainer.setPosition(
				rateButton.getWidth() * 3 / 2 + 40,
				scoreViewport.getWorldHeight() - rateButton.getHeight() / 2 - 20);

		final TextureAtlas.AtlasRegion playIconRegion = gameSprites.findRegion("play");
		playButton = new Button(new RoundButtonDrawable(buttonRegion, playIconRegion));
		playButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent changeEvent, Actor actor) {
				playButtonPressed();
			}
		});
		playButtonContainer = new Container<>(playButton);
		playButtonContainer.setTransform(true);
		// For button width w, play sits at 2.5w + 60 when the rate button is shown, otherwise at
		// 1.5w + 40, the slot rate would have used.
		playButtonContainer.setPosition(
				showRateButton
						? playButton.getWidth() * 5 / 2 + 60
						: playButton.getWidth() * 3 / 2 + 40,
				scoreViewport.getWorldHeight() - playButton.getHeight() / 2 - 20);

		final TextureAtlas.AtlasRegion homeIconRegion = gameSprites.findRegion("home");
		homeButton = new Button(new RoundButtonDrawable(buttonRegion, homeIconRegion));
		homeButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent changeEvent, Actor actor) {
				homeButtonPressed();
			}
		});
		homeButtonContainer = new Container<>(homeButton);
		homeButtonContainer.setTransform(true);
		homeButtonContainer.setPosition(
				scoreViewport.getWorldWidth() / 2 - homeButton.getWidth() / 2 - 20,
				scoreViewport.getWorldHeight() * 2 / 3);

		/** IMPORTANT: add the play button and other UI only after game over **/

		final TextureAtlas.AtlasRegion pauseIconRegion = gameSprites.findRegion("pause");
		pauseButton = new Button(new RoundButtonDrawable(buttonRegion, pauseIconRegion));
		pauseButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent changeEvent, Actor actor) {
				pauseButtonPressed();
			}
		});
		pauseButtonContainer = new Container<>(pauseButton);
		pauseButtonContainer.setTransform(true);
		// Drawn at half size, so its position uses half of the button's width and height.
		pauseButtonContainer.setScale(0.5f);
		final float pauseButtonWidth = pauseButton.getWidth() / 2;
		final float pauseButtonHeight = pauseButton.getHeight() / 2;
		pauseButtonContainer.setPosition(
				scoreViewport.getWorldWidth() - pauseButtonWidth / 2 - 40,
				pauseButtonHeight / 2 + 40
		);
		scoreStage.addActor(pauseButtonContainer);

		// Routes touches to the UI stage so its buttons receive clicks.
		multiplexer.addProcessor(scoreStage);

		rectangleFader = new RectangleFader(
				RECTANGLE_FADE_TOP_COLOR,
				RECTANGLE_FADE_BOTTOM_COLOR,
				scoreViewport,
				2
		);

		reset();
	}

	/**
	 * Disabling the button stops repeat taps during the 0.1 s press animation; the menu containers
	 * are removed only when it ends, while play resumes at once.
	 */
	private void resumeButtonPressed() {
		resumeButtonContainer.addAction(Actions.sequence(
				Actions.scaleTo(0.95f, 0.95f, 0.05f),
				Actions.scaleTo(1f, 1f, 0.05f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						resumeButtonContainer.remove();
						homeButtonContainer.remove();
					}
				})
		));
		resumeButton.setDisabled(true);
		clickSound.play();
		paused = false;
		scoreStage.addActor(pauseButtonContainer);
		pauseButton.setDisabled(false);
		game.nativeMethods.setBatterySaving(false);
	}

	/**
	 * Ignored while paused or after game over. The paused flag is set only after the 0.1 s press
	 * animation finishes, so the game keeps running until then; disabling the button stops a
	 * second tap from queueing another pause.
	 */
	private void pauseButtonPressed() {
		if (!paused && !gameOver) {
			pauseButtonContainer.addAction(Actions.sequence(
					Actions.scaleTo(0.475f, 0.475f, 0.05f),
					Actions.scaleTo(0.5f, 0.5f, 0.05f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							pauseButtonContainer.remove();

							paused = true;

							homeButtonContainer.setPosition(
									scoreViewport.getWorldWidth() / 2 - homeButton.getWidth() / 2 - 20,
									scoreViewport.getWorldHeight() / 2
							);
							scoreStage.addActor(homeButtonContainer);
							resumeButtonContainer.setPosition(
									scoreViewport.getWorldWidth() / 2 + homeButton.getWidth() / 2 + 20,
									scoreViewport.getWorldHeight() / 2
							);
							scoreStage.addActor(resumeButtonContainer);
							homeButton.setDisabled(false);
							resumeButton.setDisabled(false);

							game.nativeMethods.setBatterySaving(true);
						}
					})
			));
			pauseButton.setDisabled(true);
			clickSound.play();
		}
	}

	/**
	 * The button is re-enabled once its press animation ends, so it can be used again.
	 */
	private void rateButtonPressed() {
		rateButtonContainer.addAction(Actions.sequence(
				Actions.scaleTo(0.95f, 0.95f, 0.05f),
				Actions.scaleTo(1f, 1f, 0.05f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						rateButton.setDisabled(false);
					}
				})
		));
		rateButton.setDisabled(true);
		clickSound.play();
		game.rateManager.registerRateClicked();
		game.nativeMethods.rateApp();
	}

	/**
	 * Starts a fresh round by transitioning from this screen to a new MainGameScreen instead of
	 * resetting this one.
	 */
	private void playButtonPressed() {
		playButtonContainer.addAction(Actions.sequence(
				Actions.scaleTo(0.95f, 0.95f, 0.05f),
				Actions.scaleTo(1f, 1f, 0.05f)
		));
		playButton.setDisabled(true);
		clickSound.play();
		game.setScreen(new TransitionScreen(game, this, new MainGameScreen(game), 1));
	}

	private void homeButtonPressed() {
		homeButtonContainer.addAction(Actions.sequence(
				Actions.scaleTo(0.95f, 0.95f, 0.05f),
				Actions.scaleTo(1f, 1f, 0.05f)
		));
		homeButton.setDisabled(true);
		clickSound.play();
		game.setScreen(new TransitionScreen(game, this, new TitleScreen(game), 1));
	}

	/**
	 * Puts the round back to its starting state; the generator is rebuilt before Level and the
	 * obstacle resets so their draws happen in a fixed order.
	 */
	private void reset() {
		gameOver = false;
		paused = false;
		// Clearing removes every world actor, including the obstacle and noteGroup; noteGroup and
		// the bird are added back below.
		stage.clear();

		random = new Random(RANDOM_SEED);
		level = new Level(gameSprites, noteSound, starSound, random);
		ballSpriteActor.reset(random);
		birdSpriteActor.setPosition(-3240, 600);
		ballSpriteActor.setPosition(400, 600);
		leafSpriteActor.setPosition(400, 600);
		leaf2SpriteActor.setPosition(400, 600);
		windowY = 0;
		gameOverSpriteActor.restartAnimation(false);
		medalsPodiumGroup.remove();

		birdSpriteActor.reset();

		ballSpriteActor.reset(random);
		leafSpriteActor.reset(random);
		leaf2SpriteActor.reset(random);

		stage.addActor(noteGroup);
		stage.addActor(birdSpriteActor);
		updateScore();

		// pause() brings up the pause menu before the ad; the callback is posted to the rendering
		// thread so registerAdShown runs there.
		if (game.adManager.shouldShowAd()) {
			pause();
			game.nativeMethods.showNextAd(new AdCompletedListener() {
				@Override
				public void onAdCompleted(final boolean adShown) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							if (adShown) {
								game.adManager.registerAdShown();
							}
						}
					});
				}
			});
		}
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);

		scoreViewport.update(width, height);
	}

	@Override
	public void render(float delta) {
		// Uses windowX from the previous frame, because windowX is recomputed later in this
		// method.
		prepareLevel();

		if (!gameOver) {

			final float sungPitchHz = game.pitchDetector.getLastPitchHz();

			game.pitchController.process(sungPitchHz);

			// Maps the controller position 0..1 onto the world height, keeping a 5% margin at each
			// end; with height 1080, margin is 108 and position 0.5 gives 972 * 0.5 + 54 = 540,
			// minus half the bird's height to center it.
			final float margin = viewport.getWorldHeight() * 0.1f;
			final float lastPosition = game.pitchController.getLastPosition();

			final float position = (viewport.getWorldHeight() - margin) * lastPosition
					+ margin / 2 - birdSpriteActor.getHeight() / 2;

			birdSpriteActor.setTargetY(position);
		}

		if (!paused) {
			stage.act(delta);
			scoreStage.act(delta);
		}

		windowY = 0;

		// Runs before the collision tests so currentObstacle is never null when they use it; on
		// the first frame gameOver is false and an obstacle is chosen.
		recycleObstacle();

		detectItemSpriteCollision();
		detectObstacleSpriteCollision();

		Gdx.gl.glClearColor( 0, 0, 0, 1 );
		Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT );

		// Keeps the bird 10% of the world width from the left edge.
		final float birdPositionX = viewport.getWorldWidth() * 0.1f;

		windowX = birdSpriteActor.getX() - birdPositionX;

		final Camera c = viewport.getCamera();
		// The camera is first centered on the origin so the background is drawn fixed to the
		// screen; only the texture offset scrolls it.
		c.position.set(
				viewport.getWorldWidth()/2,
				viewport.getWorldHeight()/2,
				0
		);
		c.update();

		batch.setProjectionMatrix(c.combined);
		batch.begin();
		// Scales the background to fill the world height while sampling it at the parallax offset.
		float backgroundScaleFactor = viewport.getWorldHeight() / backgroundTex.getHeight();
		batch.draw(backgroundTex,
				0,
				0,
				backgroundTex.getWidth() * backgroundScaleFactor,
				backgroundTex.getHeight() * backgroundScaleFactor,
				(int) (windowX * PARALLAX),
				(int) (windowY * PARALLAX),
				backgroundTex.getWidth(),
				backgroundTex.getHeight(),
				false, false);
		batch.end();
		// Now the camera follows the bird so the world stage scrolls.
		c.position.set(
				windowX+viewport.getWorldWidth()/2,
				windowY+viewport.getWorldHeight()/2,
				0
		);
		c.update();

		batch.setProjectionMatrix(c.combined);
		stage.draw();

		batch.begin();

		// Switching to the UI camera before drawing the score; the x position is world width minus
		// text width minus 40, so the score ends 40 units from the right edge.
		batch.setProjectionMatrix(scoreViewport.getCamera().combined);

		final float marginSide = 40;
		final float marginTop = 50;

		bitmapFont.draw(
				batch,
				scoreStr,
				scoreViewport.getWorldWidth() - scoreLayout.width - marginSide,
				scoreViewport.getWorldHeight() - marginTop
		);
		batch.end();

		// The fade rectangle only acts and draws once the round has ended.
		if (gameOver) {
			rectangleFader.act(delta);
			shapeRenderer.identity();
			shapeRenderer.setProjectionMatrix(scoreViewport.getCamera().combined);
			rectangleFader.draw(shapeRenderer);
		}
		scoreStage.draw();
	}

	/**
	 * Replaces the obstacle once it has passed the left edge, or once it is falling and has left
	 * the window to the right, above the top or below y = 0 minus its height; after game over no
	 * replacement happens.
	 */
	private void recycleObstacle() {
		// Recycle the passed Obstacle.
		boolean needNewObstacle = false;
		if (currentObstacle != null) {
			if (currentObstacle.getX() < windowX - currentObstacle.getWidth()) {
				needNewObstacle = true;
			} else {
				if (currentObstacle.isFallingDown()) {
					if (currentObstacle.getX() > windowX + viewport.getWorldWidth()) {
						needNewObstacle = true;
					}
					if (currentObstacle.getY() > windowY + viewport.getWorldHeight()) {
						needNewObstacle = true;
					}
					if (currentObstacle.getY() < -currentObstacle.getHeight()) {
						needNewObstacle = true;
					}
				}
			}
		} else {
			needNewObstacle = true;
		}
		if (!gameOver && needNewObstacle) {
			if (currentObstacle != null) {
				currentObstacle.reset(random);
				currentObstacle.removeFromStage();
			}
			float obstacleType = random.nextFloat();
			// Chance of each type: branch 20%, first leaf 31%, second leaf 47%, ball 2%.
			if (obstacleType >= 0.8f) {
				currentObstacle = branchSpriteActor;
			} else if (obstacleType >= 0.49f) {
				currentObstacle = leafSpriteActor;
			} else if (obstacleType >= 0.02f) {
				currentObstacle = leaf2SpriteActor;
			} else {
				currentObstacle = ballSpriteActor;
			}
			currentObstacle.addToStage(stage);
			// Puts the obstacle at the next grid multiple beyond the right edge; e.g. windowX
			// 1000, width 1620, obstacle width 200 gives ceil(2820 / 2430) = 2, so x = 4860.
			float obstacleX = (float) Math.ceil	((windowX + viewport.getWorldWidth() + currentObstacle.getWidth())
					/ OBSTACLE_FREQUENCY_X)
					* OBSTACLE_FREQUENCY_X;

			currentObstacle.setX(obstacleX);
			currentObstacle.randomizeY(random, viewport);
		}
	}

	/**
	 * Draws the bird's collision circle in red with the world camera.
	 */
	private void drawBirdOutline() {
		birdSpriteActor.putBoundingCircle(birdBoundingCircle);

		shapeRenderer.identity();
		shapeRenderer.setProjectionMatrix(viewport.getCamera().combined);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
		shapeRenderer.setColor(Color.RED);
		shapeRenderer.circle(birdBoundingCircle.x, birdBoundingCircle.y, birdBoundingCircle.radius);
		shapeRenderer.end();
	}

	/**
	 * Draws the current obstacle's outline with the world camera.
	 */
	private void drawObstacleOutline() {
		shapeRenderer.identity();
		shapeRenderer.setProjectionMatrix(viewport.getCamera().combined);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
		currentObstacle.drawOutline(shapeRenderer);
		shapeRenderer.end();
	}

	/**
	 * A hit ends the round unless the bird is shielded; a shielded hit knocks the obstacle down
	 * once, because a falling obstacle is skipped, and any positive points are added.
	 */
	private void detectObstacleSpriteCollision() {
		birdSpriteActor.putBoundingCircle(birdBoundingCircle);
		if (!gameOver && currentObstacle.overlaps(birdBoundingCircle)) {
			if (!birdSpriteActor.isShielded()) {
				gameOver();
			} else if (!currentObstacle.isFallingDown()) {
				// The argument is the bird center's height minus the obstacle center's height.
				currentObstacle.fallDown(
						birdBoundingCircle.y - (currentObstacle.getY()
								+ currentObstacle.getHeight() / 2));
				final int points = currentObstacle.getPoints();
				if (points > 0) {
					birdSpriteActor.animateAddScore(points);
					updateScore();
					bounceSound.play();
				}
			}
		}
	}

	/**
	 * Freezes play, shows the game-over overlay and buttons, and moves home into the first
	 * top-left slot.
	 */
	private void gameOver() {
		gameOver = true;
		instructionsActor.remove();
		birdSpriteActor.fallDown();
		currentObstacle.fallDown(
				birdBoundingCircle.y - (currentObstacle.getY()
						+ currentObstacle.getHeight() / 2));
		collideSound.play();
		game.nativeMethods.setBatterySaving(true);
		scoreStage.addActor(gameOverSpriteActor);
		if (showRateButton) {
			scoreStage.addActor(rateButtonContainer);
		}
		scoreStage.addActor(playButtonContainer);
		homeButtonContainer.setPosition(
				homeButton.getWidth() / 2 + 20,
				scoreViewport.getWorldHeight() - homeButton.getHeight() / 2 - 20
		);
		scoreStage.addActor(homeButtonContainer);
		pauseButtonContainer.remove();
		noteGroup.remove();
		rectangleFader.reset();

		updateHighScore();
	}

	/**
	 * processScore returns the place of this score; places 0 to 2 make the game-over animation
	 * restart with its special form.
	 */
	private void updateHighScore() {
		final int score = birdSpriteActor.getScore();
		int place = game.highScoreManager.processScore(score);
		medalsPodiumGroup.setPlace(place);
		medalsPodiumGroup.setScores(game.highScoreManager.getHighScores());
		scoreStage.addActor(medalsPodiumGroup);
		gameOverSpriteActor.restartAnimation(place < 3);
	}

	/**
	 * Tests only items that are on stage and not yet caught, so each item is caught at most once.
	 */
	private void detectItemSpriteCollision() {
		if (!gameOver) {
			birdSpriteActor.putBoundingCircle(birdBoundingCircle);

			for (int i = 0, s = level.itemSprites.size; i < s; i++) {
				ItemSpriteActor item = level.itemSprites.get(i);
				if (item.isOnStage() && !item.isCaught()) {
					item.putBoundingRectangle(itemBoundingRectangle);
					if (Intersector.overlaps(birdBoundingCircle, itemBoundingRectangle)) {
						item.caught(birdSpriteActor);
						updateScore();
					}
				}
			}
		}
	}

	/**
	 * Adds items whose horizontal span overlaps the window [windowX, windowX + width) to noteGroup
	 * and removes those outside it.
	 */
	private void prepareLevel() {
		level.prepare();

		float windowXMax = windowX + viewport.getWorldWidth();

		for (int i = 0; i < level.itemSprites.size; i++) {

			ItemSpriteActor currentItem = level.itemSprites.get(i);

			float sprXMin = currentItem.getX();
			float sprXMax = sprXMin + currentItem.getWidth();

			if (sprXMin < windowXMax && sprXMax >= windowX) {
				if (!currentItem.isOnStage()) {
					noteGroup.addActor(currentItem);
					currentItem.setOnStage(true);
				}
			} else {
				if (currentItem.isOnStage()) {
					currentItem.remove();
					currentItem.setOnStage(false);
				}
			}

		}

		// Drops items from the front while they are off stage and fully left of the window,
		// stopping at the first one that is not.
		while (level.itemSprites.size > 0 && !level.itemSprites.first().isOnStage()) {
			float x = level.itemSprites.first().getX();
			if (x + level.itemSprites.first().getWidth() < windowX) {
				level.itemSprites.removeFirst();
			} else {
				break;
			}
		}
	}

	/**
	 * Draws the latest audio samples and autocorrelation values as line graphs in the UI camera.
	 */
	private void drawWaveform() {
		short[] buf = game.pitchDetector.waveform;
		Color[] colors = game.pitchDetector.color;
		shapeRenderer.identity();
		shapeRenderer.setProjectionMatrix(scoreViewport.getCamera().combined);
		shapeRenderer.translate(-scoreViewport.getWorldWidth() / 2, -scoreViewport.getWorldHeight() / 2, 0);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);

		int c = (int) scoreViewport.getWorldWidth();
		float h = scoreViewport.getWorldHeight();
		float y = h / 2;
		for (int i = 0; i < c; i++) {
			// Stretches the sample buffer over the screen width; e.g. 2048 samples across 1620
			// units gives sample 1024 at x = 810.
			int k = buf.length * i / c;
			Color color = colors[k];
			if (color != null) shapeRenderer.setColor(color);
			float l = buf[k];
			// Samples are scaled by the largest short value, so a full-scale sample reaches the
			// top or bottom edge.
			float m = h / 2 + l * h / 2 / 32767;

			if (i > 0) {
				shapeRenderer.line(i - 1, y, i, m);
			}

			y = m;
		}
		float[] autoCorrelationBuffer = game.pitchDetector.autoCorrelationBuffer;
		float autoCorrelationBufferMax = 0;
		for (int i = 0; i < autoCorrelationBuffer.length; i++) {
			if (autoCorrelationBuffer[i] > autoCorrelationBufferMax) {
				autoCorrelationBufferMax = autoCorrelationBuffer[i];
			}
		}
		float prevAutoCorrelationBuf = h / 2;
		for (int i = 0; i < autoCorrelationBuffer.length; i++) {
			int k = autoCorrelationBuffer.length * i / c;
			Color color = colors[k];
			if (color != null) shapeRenderer.setColor(color);
			float l = autoCorrelationBuffer[k];
			// Values are normalized by the largest autocorrelation value, so the peak touches the
			// top edge.
			float m = h / 2 + l * h / 2 / autoCorrelationBufferMax;

			if (i > 0) {
				shapeRenderer.line(i - 1, prevAutoCorrelationBuf, i, m);
			}

			prevAutoCorrelationBuf = m;
		}
		shapeRenderer.setColor(Color.BLACK);
		shapeRenderer.line(0, h / 2, c, h / 2);
		shapeRenderer.end();
	}


	/**
	 * Re-measuring the text here keeps the right-aligned position in render in step with the
	 * number.
	 */
	private void updateScore() {
		scoreStr = "" + birdSpriteActor.getScore();
		scoreLayout.setText(bitmapFont, scoreStr);
	}

	@Override
	public void pause() {
		super.pause();
		if (!gameOver) {
			paused = true;

			homeButtonContainer.setPosition(
					scoreViewport.getWorldWidth() / 2 - homeButton.getWidth() / 2 - 20,
					scoreViewport.getWorldHeight() / 2
			);
			scoreStage.addActor(homeButtonContainer);
			resumeButtonContainer.setPosition(
					scoreViewport.getWorldWidth() / 2 + homeButton.getWidth() / 2 + 20,
					scoreViewport.getWorldHeight() / 2
			);
			scoreStage.addActor(resumeButtonContainer);
			homeButton.setDisabled(false);
			resumeButton.setDisabled(false);

			game.nativeMethods.setBatterySaving(true);
			pauseButtonContainer.remove();
		}
	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void show() {
		super.show();
		// Battery saving stays on whenever the game is not being actively played.
		game.nativeMethods.setBatterySaving(gameOver || paused);
	}

	@Override
	public void hide() {
		super.hide();
	}

	@Override
	public boolean touchDown (int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public void dispose() {
		// Releases the GPU and audio resources this screen created before the base class cleans
		// up.
		batch.dispose();
		gameSprites.dispose();
		bitmapFont.dispose();
		bitmapFontHalf.dispose();
		scoreSpriteFont.dispose();
		bounceSound.dispose();
		collideSound.dispose();
		noteSound.dispose();
		starSound.dispose();
		leafSpinSound.dispose();
		backgroundTex.dispose();
		shapeRenderer.dispose();
		clickSound.dispose();
		scoreStage.dispose();
		super.dispose();
	}

	@Override
	public void onBackPressed() {
		pauseButtonPressed();
	}

	/**
	 * Shows floating points text at a world position on the UI stage and adds those points to the
	 * bird's score.
	 */
	public void spawnScoreSprite(float x, float y, int points) {

		scoreSpriteVector.set(x, y);
		// Goes from world coordinates through screen coordinates into UI coordinates.
		viewport.project(scoreSpriteVector);
		scoreViewport.unproject(scoreSpriteVector);

		ScoreSpriteActor scoreSpriteActor = new ScoreSpriteActor(scoreSpriteFont, points);
		scoreSpriteActor.setPosition(scoreSpriteVector.x, scoreViewport.getWorldHeight() - scoreSpriteVector.y);

		scoreStage.addActor(scoreSpriteActor);
		// The text rises 200 units over one second while fading out, then removes itself.
		scoreSpriteActor.addAction(Actions.parallel(
				Actions.sequence(
						Actions.moveBy(0, 200, 1, Interpolation.pow2Out),
						Actions.removeActor()
				),
				Actions.fadeOut(1)
		));

		birdSpriteActor.setScore(birdSpriteActor.getScore() + points);
		updateScore();
	}

}
