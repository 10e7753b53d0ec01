/*
 * Generates the stream of catchable items ahead of the bird. prepare tops the queue up to
 * MIN_SPRITES items, each placed to the right of the previous one. Semitones follow a sine wave
 * along the level, and a random draw makes roughly one item in 36 a star instead of a note.
 * semitoneYCoordinate turns a semitone into a height, and each note takes the rainbow colour at
 * its semitone's index.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Queue;
import com.rensalix.rtttl.Note;

import java.util.Random;

/**
 * Represents the level, which is just a large queue of sprites ahead.
 * The queue is kept filled with new (random) sprites.
 */
public class Level {

    /**
     * Lowest semitone used in the level.
     */
    private static final int MIN_SEMITONE = Note.C6.semitone;

    /**
     * Highest semitone used in the level.
     */
    private static final int MAX_SEMITONE = Note.B7.semitone;

    /**
     * Count of semitones from MIN_SEMITONE to MAX_SEMITONE inclusive; it also sizes the rainbow
     * palette, which is indexed by semitone - MIN_SEMITONE.
     */
    private static final int SEMITONE_RANGE = MAX_SEMITONE - MIN_SEMITONE + 1;

    static final int SEMITONES_PER_OCTAVE = 12;

    static final float PIXELS_PER_OCTAVE = 540.0f;

    /**
     * 540 / 12 = 45 pixels per semitone.
     */
    static final float PIXELS_PER_SEMITONE = PIXELS_PER_OCTAVE / SEMITONES_PER_OCTAVE;

    private static final int MIN_SPRITES = 100;

    /**
     * A star is chosen when random.nextInt(STAR_LIKELIHOOD) returns 0, giving a 1 in 36 chance per
     * item.
     */
    private static final int STAR_LIKELIHOOD = 36;
    private final TextureAtlas gameSprites;
    private float noteHeight;
    private float noteWidth;
    private Sound noteSound;
    private Sound starSound;
    private RainbowPalette rainbowPalette;

    Queue<ItemSpriteActor> itemSprites;

    private Random random;

    public Level(final TextureAtlas atlas, final Sound caughtNoteSound, final Sound caughtStarSound,
                 final Random random) {
        rainbowPalette = new RainbowPalette(SEMITONE_RANGE);
        this.gameSprites = atlas;
        TextureAtlas.AtlasRegion region = NoteSpriteActor.noteRegion(atlas);
        this.noteHeight = region.originalHeight;
        this.noteWidth = region.originalWidth;
        noteSound = caughtNoteSound;
        starSound = caughtStarSound;
        itemSprites = new Queue<ItemSpriteActor>();
        this.random = random;
    }

    public void prepare() {
        while (itemSprites.size < MIN_SPRITES) {
            // For an empty queue the first item is based at x = 0.
            final ItemSpriteActor lastItem = itemSprites.size == 0 ? null : itemSprites.last();
            itemSprites.addLast(randomItem(lastItem == null ? 0 : lastItem.getX()));
        }
    }


    public float semitoneYCoordinate(final float semitone) {
        final float relativeSemitone = semitone - MIN_SEMITONE;
        // The mapping is linear, starting at noteHeight for MIN_SEMITONE. Example: with noteHeight
        // 60, a semitone halfway through the range gives 0.5 * (1080 - 180) + 60 = 510.
        return Interpolation.linear.apply(0, 1080 - 3 * noteHeight, relativeSemitone / SEMITONE_RANGE) + noteHeight;
    }

    private ItemSpriteActor randomItem(final float x) {
        final int itemKind = random.nextInt(STAR_LIKELIHOOD);
        // Semitones follow a sine wave along the level.
        double semitoneOffset = Math.sin(x * Math.PI / (1080 * 3 / 2)) * SEMITONE_RANGE / 2 + SEMITONE_RANGE / 2;
        int semitone = MIN_SEMITONE + (int)semitoneOffset;
        final ItemSpriteActor result;
        if (itemKind == 0) {
            result = new StarSpriteActor(gameSprites, starSound, random);
        } else {
            final Note note = Note.findNoteFromSemitone(semitone);
            result = new NoteSpriteActor(gameSprites, note,
                    rainbowPalette.colors[semitone - MIN_SEMITONE],noteSound);
        }
        // The new item sits two note widths plus a random 0 to 810 px beyond the previous item's
        // x, so x only increases along the queue.
        result.setX(noteWidth * 2 + x + random.nextFloat() * 810);
        result.setY(semitoneYCoordinate(semitone));
        return result;
    }
}
