/*
 * Turns a stream of pitch readings into an up or down direction, using a window of
 * SEMITONE_THRESHOLD semitones that follows the voice. A reading below or above the window drags
 * the window to it and sets DOWN or UP, while a reading inside picks the nearer edge. Readings of
 * 0 count as silence, and ten in a row make getLastDirection return null until a pitch returns.
 */
package com.rensalix.humminbird;

import com.rensalix.rtttl.Note;

public class PitchUpDownController {

    private static final float SEMITONE_THRESHOLD = 4;
    private static final int ZERO_THRESHOLD = 10;

    private float lowSemitone = Note.D4.semitone;
    private float highSemitone = Note.C4.semitone;
    private Direction lastDirection = Direction.UP;
    private int successiveZeroes = 0;

    public void process(float hz) {
        if (hz == 0) {
            successiveZeroes++;
            if (successiveZeroes >= ZERO_THRESHOLD) {
                lastDirection = null;
            }
            return;
        }
        successiveZeroes = 0;
        float semitone = Note.semitoneFromHz(hz);
        if (semitone < lowSemitone) {
            // below the range: move the range down so that it starts at this semitone and spans
            // SEMITONE_THRESHOLD semitones
            lowSemitone = semitone;
            highSemitone = semitone + SEMITONE_THRESHOLD;
            lastDirection = Direction.DOWN;
            return;
        }
        if (semitone > highSemitone) {
            highSemitone = semitone;
            lowSemitone = semitone - SEMITONE_THRESHOLD;
            lastDirection = Direction.UP;
            return;
        }
        float deltaLow = Math.abs(semitone - lowSemitone);
        float deltaHigh = Math.abs(semitone - highSemitone);
        // Ties go UP: with edges 60 and 64, 61 gives DOWN and 62 gives UP.
        if (deltaLow < deltaHigh) {
            lastDirection = Direction.DOWN;
        } else {
            lastDirection = Direction.UP;
        }
    }

    public Direction getLastDirection() {
        return lastDirection;
    }

    public enum Direction {
        UP, DOWN
    }
}
