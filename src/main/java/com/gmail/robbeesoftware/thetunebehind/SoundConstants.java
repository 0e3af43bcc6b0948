package com.gmail.robbeesoftware.thetunebehind;

/**
 * The sound table SoundPlayer fills, and the fixed play arguments.
 */
public class SoundConstants {
    /**
     * Loop argument for SoundPool.play: each note is played once.
     */
    public static final int LOOP = 0;

    /**
     * Sound indices by instrument set, octave and note, filled by SoundPlayer.loadAllSounds.
     */
    public static int[][][] soundIds;
}
