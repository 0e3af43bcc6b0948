/*
 * Shows the chosen picture and plays the sound grid computed from it. onResume creates a fresh
 * SoundCalculator and starts SoundStarterThread to initialize the SoundPlayer in the background.
 * playSound computes the grid on demand and starts a playback thread only once the player reports
 * state 2. This activity and the playback threads coordinate through AppState.state: 1 created, 3
 * playing, 4 stop requested, 5 finished. onPause requests a stop and releases the player, and the
 * next onResume initializes it again.
 */
package com.gmail.robbeesoftware.thetunebehind;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import thetunebehind.mpg_ge.de.thetunebehind.R;

public class PresentationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created once in onCreate, released in each onPause and initialized again by
     * SoundStarterThread on each resume. The playback threads read it directly.
     */
    SoundPlayer player;
    SoundCalculator calculator;
    private Button playButton;
    private Button stopButton;
    /**
     * Package-visible so the playback threads can set its progress.
     */
    ProgressBar progressBar;

    private Thread playbackThread;
    private Thread soundStarterThread;

    private void startSoundStarterThread() {
        soundStarterThread = new SoundStarterThread(this);
        soundStarterThread.start();
    }

    /**
     * volumeChange picks the thread type; both branches leave AppState.state at 1 without starting
     * the thread.
     */
    private void createPlaybackThread() {
        if (AppState.volumeChange) {
            createAmplitudeThread();
        } else {
            createPlainThread();
        }
    }

    private void createPlainThread() {
        playbackThread = new PlainPlaybackThread(this);
        AppState.state = 1;
    }

    private void createAmplitudeThread() {
        playbackThread = new AmplitudePlaybackThread(this);
        AppState.state = 1;
    }

    public void playSound() {
        // Computed lazily once per calculator. With no picture, or an unresolvable pixel,
        // isCalculated stays false and this method returns without a message.
        if (!calculator.isCalculated()) {
            calculator.calculate();
        }
        if (calculator.isCalculated()) {
            // Until the background initialization brings the player to state 2, the user is only
            // told to wait.
            if (player.getState() == 2) {
                switch (AppState.state) {
                    case 0:
                        createPlaybackThread();
                        playbackThread.start();
                        break;
                    //thread created but not started yet
                    case 1:
                        playbackThread.start();
                        break;
                    //currently playing
                    case 3:
                        Notifier.showShortToast(this.getResources().getString(R.string.thread_alive), this);
                        break;
                    //playing finished
                    case 5:
                        // A Java Thread can be started only once, so a finished run gets a new
                        // thread instead of restarting the old one.
                        createPlaybackThread();
                        playbackThread.start();
                        break;
                    case 6:
                        AppState.state = 0;
                        createPlaybackThread();
                        playbackThread.start();
                        break;
                    // State 4 also lands here: while a stop is pending and the thread has not yet
                    // set 5, presses are ignored.
                    default:
                        break;
                }
            } else {
                Notifier.showShortToast(this.getResources().getString(R.string.wait_please), this);
            }
        }
    }

    public void stopSound() {
        switch (AppState.state) {
            //currently playing: ask the playback thread to stop
            case 3:
                // The thread checks this only before its next column, so sound stops after at most
                // one sleep interval.
                AppState.state = 4;
                Notifier.showShortToast(this.getResources().getString(R.string.stopped), this);
                break;
            default:
                break;
        }
    }

    @Override
    public synchronized void onClick(View sender) {
        switch (sender.getId()) {
            case R.id.button_play_sound_presentation:
                playSound();
                break;
            case R.id.button_stop_sound_presentation:
                stopSound();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presentation);
        // Keeps the display on for the whole presentation, without needing a wake lock.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        player = new SoundPlayer(this);
        //Sound Buttons:
        playButton = (Button) findViewById(R.id.button_play_sound_presentation);
        playButton.setOnClickListener(this);
        stopButton = (Button) findViewById(R.id.button_stop_sound_presentation);
        stopButton.setOnClickListener(this);
        //Progress bar and image view:
        progressBar = (ProgressBar) findViewById(R.id.progressbar_playing_presentation);
        progressBar.setProgress(0);
        ImageView imageView = (ImageView) findViewById(R.id.imageview_picture_presentation);
        if (AppState.picture != null) {
            imageView.setImageBitmap(AppState.picture);
        } else {
            // Without a picture a bundled drawable is shown. playSound still cannot calculate,
            // because calculate needs AppState.picture.
            imageView.setImageResource(R.drawable.pic);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result;
        switch (id) {
            // Up navigation reopens ImageSelectActivity, which finished itself when it started
            // this screen.
            case android.R.id.home:
                startActivity(new Intent(this, ImageSelectActivity.class));
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Asks a running thread to stop before the player is released beneath it.
        if (AppState.state == 3) {
            AppState.state = 4;
        }
        player.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new calculator on every resume means the grid is recomputed on the next play, using
        // settings that may have changed meanwhile.
        calculator = new SoundCalculator();
        startSoundStarterThread();
    }
}
