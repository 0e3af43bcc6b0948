/*
 * Same column-by-column playback and AppState.state protocol as AmplitudePlaybackThread, but each
 * cell is played by sound ID alone, without its amplitude. It is chosen when volumeChange is off,
 * and its progress and sleep timing match the amplitude variant.
 */
package com.gmail.robbeesoftware.thetunebehind;

class PlainPlaybackThread extends Thread {
    final PresentationActivity activity;

    PlainPlaybackThread(PresentationActivity activity) {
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
                        activity.player.playSound(AppState.soundIds[x][i]);
                    }
                    // The progress bar reaches 100 only through the call after the loop, since the
                    // last column index is completeDuration - 1.
                    activity.progressBar.setProgress(x * 100 / AppState.completeDuration);
                }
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
