/*
 * Actor that shows a points value as text, with a + sign when positive and a tint of yellow for
 * zero or more and red when negative: 5 shows +5, 0 shows 0 and -3 shows -3.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

public class ScoreSpriteActor extends Actor {

    private static final int FONT_CHAR_WIDTH = 30;
    private static final Color COLOR_POSITIVE = Color.YELLOW;
    private static final Color COLOR_NEGATIVE = Color.RED;

    private final BitmapFont font;

    private final String scoreStr;
    private final GlyphLayout layout;

    public ScoreSpriteActor(BitmapFont font, int points) {
        this.font = font;
        final Color scoreColor;
        if (points >= 0) {
            scoreColor = COLOR_POSITIVE;
        } else {
            scoreColor = COLOR_NEGATIVE;
        }
        scoreStr = (points > 0 ? "+" : "") + points;
        layout = new GlyphLayout(font, scoreStr);
        setColor(scoreColor);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The layout is rebuilt on each draw with the actor's current color, so color changes on
        // the actor reach the text; the target width is 30 per character, centered.
        layout.setText(font, scoreStr, getColor(), scoreStr.length() * FONT_CHAR_WIDTH, Align.center, false);
        // Shifted left of getX() by the layout's width and raised by half its height.
        font.draw(batch, layout, getX() - layout.width, getY() + (layout.height / 2));
    }
}
