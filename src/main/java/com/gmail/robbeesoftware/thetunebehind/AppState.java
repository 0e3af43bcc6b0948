/*
 * Plain static fields with no methods or locking, so the last value any screen or thread writes is
 * what every other reader sees; tests therefore clear picture and state before each case.
 */
package com.gmail.robbeesoftware.thetunebehind;

import android.graphics.Bitmap;

/**
 * The static state every screen and thread shares: the settings loaded by BaseActivity, the
 * picture, and the notes SoundCalculator computes from it.
 */
public class AppState {
    /**
     * Player state, see PresentationActivity.
     */
    public static int state = 0;
    /**
     * Can be lowered by SoundCalculator.calculate when the picture has too few rows.
     */
    public static int streamCount;
    public static int completeDuration;
    public static int soundDuration;
    public static int overlayDuration;
    public static int instrumentCount;
    public static int tuneCount;
    public static int pitchCount;
    public static boolean volumeChange;
    public static Bitmap picture;
    /**
     * Per step and stream: the sound index for SoundPlayer and its amplitude.
     */
    public static int[][] soundIds;
    public static float[][] amplitudes;
    public static int[] linePositions;
}
