/*
 * Plays the computed sound grid one column at a time on a background thread, passing each cell's
 * amplitude along with its sound ID. It sets AppState.state to 3 (playing), checks for 4 (stop
 * requested) before each column, and sets 5 (finished) at the end, which
 * PresentationActivity.playSound reads.
 */
package com.gmail.robbeesoftware.thetunebehind;

class AmplitudePlaybackThread extends Thread {
    final PresentationActivity activity;

    AmplitudePlaybackThread(PresentationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        //playing
        AppState.state = 3;
        try {
            for (int x = 0; x < AppState.soundIds.length; x++) {
                //stop requested
                if (AppState.state == 4) {
                    break;
                } else {
                    for (int i = 0; i < AppState.streamCount; i++) {
                        activity.player.playSoundWithRate(AppState.soundIds[x][i], AppState.amplitudes[x][i]);
                    }
                    // soundIds has completeDuration columns after SoundCalculator.calculate, so
                    // column 90 of 180 shows 50; the last column stays below 100 until the call
                    // after the loop.
                    activity.progressBar.setProgress(x * 100 / AppState.completeDuration);
                }
                // Thread.sleep takes milliseconds: soundDuration 2 and overlayDuration 1000 start
                // the next column 1000 ms later, so consecutive sounds overlap by the overlay.
                sleep((AppState.soundDuration * 1000) - AppState.overlayDuration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.progressBar.setProgress(100);
        //playing finished
        AppState.state = 5;
    }
}
