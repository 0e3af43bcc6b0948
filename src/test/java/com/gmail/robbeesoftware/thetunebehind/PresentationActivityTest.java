/*
 * Exercises PresentationActivity's player: preparing on resume, playing, refusing to play,
 * stopping, and releasing on pause. Playback runs on the activity's own threads, so helpers fetch
 * those private Thread fields by reflection and join them before asserting. The tests read
 * AppState.state as the player's phase; the values 3, 4 and 5 show up here while playing, after a
 * stop request, and after playback ends.
 */
package com.gmail.robbeesoftware.thetunebehind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.widget.ImageView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.shadows.ShadowToast;

import thetunebehind.mpg_ge.de.thetunebehind.R;

@RunWith(RobolectricTestRunner.class)
public class PresentationActivityTest {
    private PresentationActivity activity;

    @Before
    public void setUp() throws Throwable {
        Screens.reset();
        activity = Screens.presentation();
        // One stream keeps plays per step at one; 180 steps exceeds any picture here, so the step
        // count follows the picture's width.
        AppState.streamCount = 1;
        AppState.completeDuration = 180;
        AppState.soundDuration = 1;
        AppState.overlayDuration = 500;
        AppState.volumeChange = false;
    }

    /**
     * onResume prepares the player on its own thread; this waits until it is done.
     */
    private Thread resume() throws Exception {
        activity.onResume();
        Thread soundStarter = (Thread) Screens.field(activity, "soundStarterThread");
        // Waits at most 20 seconds; resumePreparesThePlayer checks that the returned thread is
        // TERMINATED to tell a finished preparation from a timeout.
        soundStarter.join(20000);
        return soundStarter;
    }

    private void clickPlayAndWait() throws Exception {
        // The playbackThread field is read after the click, so the click must have set it before
        // returning.
        activity.findViewById(R.id.button_play_sound_presentation).performClick();
        ((Thread) Screens.field(activity, "playbackThread")).join(20000);
    }

    private List<Playback> plays(int sound) {
        // Robolectric's SoundPool shadow records every play call per raw resource, in call order.
        return shadowOf(activity.player.sp).getResourcePlaybacks(sound);
    }

    @Test
    public void resumePreparesThePlayer() throws Exception {
        ImageView picture = activity.findViewById(R.id.imageview_picture_presentation);
        // Before any picture is chosen, the presentation shows the bundled drawable.
        assertEquals(R.drawable.pic, shadowOf(picture.getDrawable()).getCreatedFromResId());

        assertEquals(Thread.State.TERMINATED, resume().getState());
        assertNotNull(activity.calculator);
        assertEquals(2, activity.player.getState());
        assertEquals(0, SoundConstants.soundIds[0][0][0]);
        assertEquals(12, SoundConstants.soundIds[0][1][0]);
        // The table index is set * 24 + octave * 12 + note, so [1][1][11] is 24 + 12 + 11 = 47.
        assertEquals(47, SoundConstants.soundIds[1][1][11]);
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertNotNull(shadowOf(audioManager).getLastAudioFocusRequest());
    }

    @Test
    public void playPlaysEachColumnThenAgainWithAmplitudes() throws Exception {
        // Two columns three rows high: black, and a column that gives an amplitude of about 0.751
        // in SoundCalculatorTest.
        AppState.picture = Screens.picture(3, Color.rgb(0, 0, 0), Color.rgb(128, 200, 200));
        resume();

        clickPlayAndWait();
        assertEquals(5, AppState.state);
        assertEquals(100, activity.progressBar.getProgress());
        assertEquals(1f, plays(R.raw.snd_1_1_c).get(0).rate, 0f);
        assertEquals(SoundConstants.LOOP, plays(R.raw.snd_1_1_c).get(0).loop);
        // With volumeChange off, the recorded rate is 1 for every note.
        assertEquals(1f, plays(R.raw.snd_2_20_g).get(0).rate, 0f);

        AppState.volumeChange = true;
        clickPlayAndWait();
        assertEquals(5, AppState.state);
        // The second click is each list's second entry; with volumeChange on, the rate carries the
        // column's amplitude, 100 for black.
        assertEquals(100f, plays(R.raw.snd_1_1_c).get(1).rate, 0f);
        assertEquals(0.751f, plays(R.raw.snd_2_20_g).get(1).rate, 0.001f);
    }

    @Test
    public void playWarnsWhilePlayingOrNotReady() throws Exception {
        AppState.picture = Screens.picture(3, Color.BLACK);
        resume();
        AppState.state = 3;
        activity.findViewById(R.id.button_play_sound_presentation).performClick();
        assertEquals(activity.getString(R.string.thread_alive), ShadowToast.getTextOfLatestToast());

        // A fresh, unprepared player at state 0 makes Play ask the user to wait instead.
        activity.player = new SoundPlayer(activity);
        AppState.state = 0;
        activity.findViewById(R.id.button_play_sound_presentation).performClick();
        assertEquals(activity.getString(R.string.wait_please), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopEndsPlaybackAfterTheCurrentStep() throws Exception {
        AppState.picture = Screens.picture(3, new int[10]);
        resume();
        activity.findViewById(R.id.button_play_sound_presentation).performClick();
        // Polls in 1 ms sleeps, about 2 seconds at most, until the playback thread reports
        // playing.
        for (int i = 0; i < 2000 && AppState.state != 3; i++) {
            Thread.sleep(1);
        }
        activity.findViewById(R.id.button_stop_sound_presentation).performClick();
        assertEquals(4, AppState.state);
        assertEquals(activity.getString(R.string.stopped), ShadowToast.getTextOfLatestToast());

        ((Thread) Screens.field(activity, "playbackThread")).join(20000);
        assertEquals(5, AppState.state);
        assertEquals(100, activity.progressBar.getProgress());
        // Ten black columns would give ten plays of this note; fewer shows the stop cut playback
        // short.
        assertTrue(plays(R.raw.snd_1_1_c).size() < 10);
    }

    @Test
    public void leavingStopsPlaybackAndReleasesThePlayer() throws Exception {
        resume();
        AppState.state = 3;
        // Pausing mid-play moves state to 4 and releases the SoundPool, leaving sp null.
        activity.onPause();
        assertEquals(4, AppState.state);
        assertNull(activity.player.sp);
    }

    @Test
    public void upOpensThePictureScreen() {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(ImageSelectActivity.class.getName(),
                     shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
