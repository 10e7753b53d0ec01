/*
 * Maps pitch readings to a 0-to-1 position inside a one-octave window that slides just far enough
 * to contain each new pitch; readings at or below EPSILON, such as 0 for silence, leave the
 * position unchanged.
 */
package com.rensalix.humminbird;

import com.rensalix.rtttl.Note;

public class RelativePitchController {

    // a small number accounting for inaccuracies in data
    private static final float EPSILON = 0.000001f;
    private static final float SEMITONES_PER_OCTAVE = 12;

    private float lowSemitone = Note.C4.semitone;
    private float highSemitone = Note.C5.semitone;
    private float lastSemitone = Note.G4.semitone;

    public void process(float hz) {
        if (hz > EPSILON) {
            float semitone = Note.semitoneFromHz(hz);
            if (semitone < lowSemitone) {
                lowSemitone = semitone;
                highSemitone = lowSemitone + SEMITONES_PER_OCTAVE;
            }
            if (semitone > highSemitone) {
                highSemitone = semitone;
                // With low at 60, a reading of 74 moves the window to 62..74 and gives position 1;
                // 66 in a 60..72 window gives 0.5.
                lowSemitone = highSemitone - SEMITONES_PER_OCTAVE;
            }
            lastSemitone = semitone;
        }
    }

    public float getLastPosition() {
        return (lastSemitone - lowSemitone) / SEMITONES_PER_OCTAVE;
    }
}
