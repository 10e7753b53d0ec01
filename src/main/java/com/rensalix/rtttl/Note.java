package com.rensalix.rtttl;

/**
 * The equal-tempered chromatic notes, A4 = 440 Hz. The semitone is the MIDI note number, so A4 is
 * 69; a sharp is named with an S, e.g. CS4.
 */
public enum Note {
    C2, CS2, D2, DS2, E2, F2, FS2, G2, GS2, A2, AS2, B2,
    C3, CS3, D3, DS3, E3, F3, FS3, G3, GS3, A3, AS3, B3,
    C4, CS4, D4, DS4, E4, F4, FS4, G4, GS4, A4, AS4, B4,
    C5, CS5, D5, DS5, E5, F5, FS5, G5, GS5, A5, AS5, B5,
    C6, CS6, D6, DS6, E6, F6, FS6, G6, GS6, A6, AS6, B6,
    C7, CS7, D7, DS7, E7, F7, FS7, G7, GS7, A7, AS7, B7;

    private static final int C2_SEMITONE = 36;
    private static final int A4_SEMITONE = 69;
    private static final float A4_HZ = 440;

    public final int semitone;
    public final float hz;

    Note() {
        semitone = C2_SEMITONE + ordinal();
        hz = (float) (A4_HZ * Math.pow(2, (semitone - A4_SEMITONE) / 12.0));
    }

    public static Note findNoteFromSemitone(int semitone) {
        return values()[semitone - C2_SEMITONE];
    }

    /**
     * The fractional semitone of a frequency, e.g. 452.9 Hz gives 69.5.
     */
    public static float semitoneFromHz(float hz) {
        return (float) (A4_SEMITONE + 12 * Math.log(hz / A4_HZ) / Math.log(2));
    }
}
