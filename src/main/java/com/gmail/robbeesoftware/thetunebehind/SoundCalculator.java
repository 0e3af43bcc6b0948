/*
 * Turns AppState.picture into a grid of sound IDs and volumes. Each pixel column is one time step,
 * and streamCount evenly spaced rows are simultaneous voices. For each sampled pixel, green picks
 * the instrument, blue picks the tune and the pitch within it, and red gives the volume; the
 * instrument, tune and pitch index SoundConstants.soundIds. The constructor fixes the grid sizes,
 * and calculate rebuilds AppState.soundIds and amplitudes, setting isCalculated only when every
 * cell resolves.
 */
package com.gmail.robbeesoftware.thetunebehind;

import android.graphics.Color;
import android.util.Log;

public class SoundCalculator {
    private boolean calculated = false;

    public SoundCalculator() {
        setGridSizes();
    }

    /**
     * Red is scaled to a percentage. A percentage strictly between 0 and 100 maps linearly onto
     * 0.5..1.0, so red 128 (about 50 %) gives about 0.75. Anything else, including red 0, gives
     * 100.
     */
    private float calculateVolume(int pixel) {
        float result;
        if ((Color.red(pixel) * (1 / 2.55f) < 100) && (Color.red(pixel) * (1 / 2.55f) > 0)) {
            result = Color.red(pixel)
                    * (1 / 2.55f)
                    / 100 * 50 / 100f
                    + 0.5f;
        } else {
            result = 100;
        }
        return result;
    }

    /**
     * With 2 instruments the bands are 255/2 = 127 wide: green 0..127 gives 0 and 128..255 gives
     * 1.
     */
    private int instrumentIndex(int pixel) {
        int result = -1;
        for (int i = 0; i < AppState.instrumentCount; i++) {
            if (255 / AppState.instrumentCount * (i + 1) >= Color.green(pixel)) {
                return i;
            }
        }
        if (255 >= Color.green(pixel)) {
            result = AppState.instrumentCount - 1;
        }
        return result;
    }

    /**
     * With 2 tunes and 12 pitches the band is 255/2/12 = 10 wide, over blue modulo 127. Blue 200
     * gives 73 and first meets 10 * (i + 1) at 80, so the pitch is 7. Remainders 121..126 pass
     * every band and fall through to 11.
     */
    private int pitchIndex(int pixel) {
        int result = -1;
        for (int i = 0; i < AppState.pitchCount; i++) {
            if (255 / AppState.tuneCount / AppState.pitchCount * (i + 1) >= Color.blue(pixel)
                    % (255 / AppState.tuneCount)) {
                return i;
            }
        }
        if (255 >= Color.blue(pixel)) {
            result = AppState.pitchCount - 1;
        }
        return result;
    }

    /**
     * Blue 0..127 gives tune 0 and 128..255 gives tune 1.
     */
    private int tuneIndex(int pixel) {
        int result = -1;
        for (int i = 0; i < AppState.tuneCount; i++) {
            if (255 / AppState.tuneCount * (i + 1) >= Color.blue(pixel)) {
                return i;
            }
        }
        if (255 >= Color.blue(pixel)) {
            result = AppState.tuneCount - 1;
        }
        return result;
    }

    private void fillSoundData() {
        for (int x = 0; x < AppState.completeDuration; x++) {
            for (int s = 0; s < AppState.streamCount; s++) {
                int pixel = AppState.picture.getPixel(x, AppState.linePositions[s]);
                // A -1 from either index stops the whole fill and leaves calculated false, with
                // earlier cells already written.
                if (instrumentIndex(pixel) == -1 || pitchIndex(pixel) == -1) {
                    Log.d("CalculateSound", "Unresolveable instrument OR pitch");
                    calculated = false;
                    return;
                } else {
                    AppState.soundIds[x][s] =
                            SoundConstants.soundIds[instrumentIndex(pixel)][tuneIndex(pixel)][pitchIndex(pixel)];
                    AppState.amplitudes[x][s] = calculateVolume(pixel);
                }
            }
        }
        calculated = true;
    }

    public void calculate() {
        // Cleared first so that an early return reports false. The clamps below change AppState
        // itself, so the playback threads and the progress bar use the reduced counts.
        calculated = false;
        if (AppState.picture == null) {
            Log.e("CalculateSound", "No picture.");
            return;
        }
        //check, if there are enough pixels for all streams:
        if (AppState.streamCount > AppState.picture.getHeight()) {
            // A picture with fewer rows than streams gets height - 1 streams: 5 pixels tall with 7
            // streams gives 4.
            AppState.streamCount = AppState.picture.getHeight() - 1;
        }
        //determine line positions:
        AppState.linePositions = new int[AppState.streamCount];
        for (int i = 0; i < AppState.streamCount; i++) {
            // Rows divide the height into streamCount + 1 equal gaps: height 800 with 7 streams
            // samples rows 100, 200, ..., 700.
            AppState.linePositions[i] = (i + 1) * AppState.picture.getHeight() / (AppState.streamCount + 1);
        }
        //check, if there are enough pixels for the entire song:
        if (AppState.completeDuration > AppState.picture.getWidth()) {
            // Each column is one time step, so a picture narrower than completeDuration shortens
            // the piece to its width.
            AppState.completeDuration = AppState.picture.getWidth();
        }
        AppState.soundIds = new int[AppState.completeDuration][AppState.streamCount];
        AppState.amplitudes = new float[AppState.completeDuration][AppState.streamCount];
        fillSoundData();
    }

    /**
     * 2 instruments, 2 tunes and 12 pitches; the index methods split the colour range 0..255 by
     * these counts.
     */
    public void setGridSizes() {
        AppState.instrumentCount = 2;
        AppState.tuneCount = 2;
        AppState.pitchCount = 12;
    }

    public boolean isCalculated() {
        return calculated;
    }
}
