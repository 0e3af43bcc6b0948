/*
 * Feeds small generated pictures to SoundCalculator and checks what it leaves in AppState: sound
 * ids from each column's colour, amplitudes, and the step and stream counts cut to the picture's
 * size. calculate reads AppState on every call, so one calculator can be rerun after changing
 * settings or the picture.
 */
package com.gmail.robbeesoftware.thetunebehind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoundCalculatorTest {
    @Before
    public void setUp() {
        // The table SoundPlayer fills: set * 24 + octave * 12 + note.
        new SoundPlayer(RuntimeEnvironment.getApplication()).initialize();
        AppState.streamCount = 1;
        AppState.completeDuration = 180;
    }

    @Test
    public void coloursPickSoundAndAmplitudeWithFallBacks() {
        AppState.picture = Screens.picture(3,
                                           Color.rgb(0, 0, 0),
                                           Color.rgb(128, 128, 200),
                                           Color.rgb(255, 255, 255),
                                           Color.rgb(0, 0, 126));
        SoundCalculator calculator = new SoundCalculator();
        // With the ids from setUp's table, 43 is 24 + 12 + 7 and 36 is 24 + 12 + 0.
        calculator.calculate();
        assertTrue(calculator.isCalculated());
        // Column 1: set 2, upper octave, g. Column 2: every band falls back to its last index,
        // the note to c. Column 3: blue 126 lies past the last note band and falls back to h.
        assertArrayEquals(new int[][]{{0}, {43}, {36}, {11}}, AppState.soundIds);
        assertEquals(100f, AppState.amplitudes[0][0], 0f);
        assertEquals(0.751f, AppState.amplitudes[1][0], 0.001f);
        assertEquals(100f, AppState.amplitudes[2][0], 0f);
    }

    @Test
    public void pictureSizeLimitsStepsAndStreams() {
        // Four columns, three rows; streams are cut to 2 and steps to the width of 4.
        AppState.picture = Screens.picture(3, new int[4]);
        AppState.streamCount = 7;
        SoundCalculator calculator = new SoundCalculator();
        calculator.calculate();
        assertEquals(4, AppState.completeDuration);
        assertEquals(2, AppState.streamCount);
        // The lines sit at rows 1 and 2, one per stream.
        assertArrayEquals(new int[]{1, 2}, AppState.linePositions);
        assertEquals(4, AppState.soundIds.length);
        assertEquals(2, AppState.soundIds[0].length);

        // A step count below the width is kept, giving two steps.
        AppState.completeDuration = 2;
        calculator.calculate();
        assertEquals(2, AppState.soundIds.length);

        // Without a picture nothing is calculated.
        AppState.picture = null;
        calculator.calculate();
        assertFalse(calculator.isCalculated());
    }
}
