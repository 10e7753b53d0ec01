/*
 * Results panel showing a podium with a bouncing bird, an optional medal, and three scores drawn
 * along the podium's bottom edge. setScores stores the text and setPlace chooses the layout.
 * Places 0 to 2 get a medal and a bird on that podium spot; any other value shows the sad bird and
 * no medal. Every layout is recentred horizontally at one third of the viewport's height.
 * setScores must run before the first draw, because the score strings start out null.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;

public class MedalsPodiumGroup extends Group {

    /**
     * Horizontal gap between the podium's right edge and the medal.
     */
    private static final float MIDDLE_MARGIN = 100.0f;

    private int place;

    /**
     * Bird positions relative to the group. Indices 0 to 2 match places 0 to 2. Index 3 is used
     * for the initial position and for the sad bird.
     */
    private final Vector2[] birdPositions = {
            new Vector2(335, 175),
            new Vector2(100, 140),
            new Vector2(580, 90),
            new Vector2(710, 80),
    };

    /**
     * Stays null until setScores fills it, and draw passes these strings directly to the font.
     */
    private String[] scoreStrings = new String[3];

    private final TextureAtlas atlas;

    private final BitmapFont bitmapFont;

    private final Viewport viewport;

    private final AtlasSpriteActor birdSprite;

    private final AtlasSpriteActor birdSadSprite;

    private final AtlasSpriteActor podiumSprite;

    private AtlasSpriteActor medalSprite;

    public MedalsPodiumGroup(final TextureAtlas atlas, final Viewport viewport,
                             final BitmapFont bitmapFont) {
        this.atlas = atlas;
        this.bitmapFont = bitmapFont;
        this.viewport =viewport;
        // Prepare sprites.
        birdSprite = new AtlasSpriteActor(atlas.findRegion("medals-bird"));
        birdSadSprite = new AtlasSpriteActor(atlas.findRegion("medals-birdsad"));
        podiumSprite = new AtlasSpriteActor(atlas.findRegion("medals-podium"));
        // The first medal is loaded only so its width can size the group below; it is cleared
        // again at the end of the constructor.
        medalSprite = new AtlasSpriteActor(atlas.findRegion("medals-1"));

        // Add actions.
        birdSprite.addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(0f, 20, 0.125f, Interpolation.pow2Out),
                Actions.moveBy(0f, -20, 0.125f, Interpolation.pow2In))));

        // Position the bird.
        birdSprite.setPosition(birdPositions[3].x, birdPositions[3].y);

        // Configure the group.
        addActor(podiumSprite);
        // Width covers the podium, the margin and a medal. Height covers the podium, the bird and
        // one line of text.
        setSize(podiumSprite.getWidth() + medalSprite.getWidth() + MIDDLE_MARGIN,
                podiumSprite.getHeight() + birdSprite.getHeight() + bitmapFont.getLineHeight());
        setPosition(viewport.getWorldWidth() / 2 - getWidth() / 2,
                viewport.getWorldHeight() / 3 - getHeight() / 2);

        medalSprite = null;
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Scores are laid out podium-style. scoreStrings[0] goes in the middle third, [1] at the
        // left with a 13 px inset, and [2] in the right third shifted 15 px left. Each is centred
        // in a band one third of the podium wide.
        bitmapFont.draw(batch, scoreStrings[0], getX() + podiumSprite.getWidth() / 3,
                getY(),
                podiumSprite.getWidth() / 3, Align.center, false);
        bitmapFont.draw(batch, scoreStrings[1], getX() + 13,
                getY(),
                podiumSprite.getWidth() / 3, Align.center, false);
        bitmapFont.draw(batch, scoreStrings[2], getX() + 2 * podiumSprite.getWidth() / 3 - 15,
                getY(),
                podiumSprite.getWidth() / 3, Align.center, false);
    }

    public void setPlace(final int place) {
        // Removes the previous medal and both birds first, so repeated calls do not stack actors.
        if (medalSprite != null) {
            medalSprite.remove();
        }
        birdSprite.remove();
        birdSadSprite.remove();
        this.place = place;
        // The region name is "medals-" plus place + 1, so place 0 loads "medals-1".
        if (place <= 2) {
            // Set the medal.
            medalSprite = new AtlasSpriteActor(atlas.findRegion("medals-" + (place + 1)));
            // The medal sits to the right of the podium, past the margin, at the group's bottom.
            medalSprite.setPosition(podiumSprite.getWidth() + MIDDLE_MARGIN, 0);
            addActor(medalSprite);
            // Configure the bird.
            birdSprite.setPosition(birdPositions[place].x, birdPositions[place].y);
            addActor(birdSprite);
            // Configure the group.
            setSize(podiumSprite.getWidth() + medalSprite.getWidth() + MIDDLE_MARGIN,
                    podiumSprite.getHeight() + birdSprite.getHeight() + bitmapFont.getLineHeight());
            setPosition(viewport.getWorldWidth() / 2 - getWidth() / 2,
                    viewport.getWorldHeight() / 3 - getHeight() / 2);
        } else {
            medalSprite = null;
            birdSadSprite.setPosition(birdPositions[3].x, birdPositions[3].y);
            addActor(birdSadSprite);
            setSize(podiumSprite.getWidth(),
                    podiumSprite.getHeight() + birdSprite.getHeight() + bitmapFont.getLineHeight());
            setPosition(viewport.getWorldWidth() / 2 - getWidth() / 2,
                    viewport.getWorldHeight() / 3 - getHeight() / 2);
        }
    }

    public void setScores(final int[] scores) {
        // Reads the first three entries, so the array needs at least three. The text is converted
        // once here rather than on every draw.
        for (int i = 0; i < 3; i++) {
            scoreStrings[i] = Integer.toString(scores[i]);
        }
    }
}
