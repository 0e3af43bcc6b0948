/*
 * Posted by BaseActivity.onBackPressed; after the delay it clears the shared exit flag, closing
 * the window for a second press.
 */
package com.gmail.robbeesoftware.thetunebehind;

class ExitFlagResetter implements Runnable {
    final BaseActivity activity;

    ExitFlagResetter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BaseActivity.exitPending = false;
    }
}
