/*
 * Initializes the activity's SoundPlayer off the UI thread; a failure is printed and swallowed,
 * and PresentationActivity.playSound checks the player's state before playing.
 */
package com.gmail.robbeesoftware.thetunebehind;

class SoundStarterThread extends Thread {
    final PresentationActivity activity;

    SoundStarterThread(PresentationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            this.activity.player.initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
