/*
 * Base screen for the app's activities: it copies the stored settings into the static fields of
 * AppState, clamping bad values and writing corrected ones back, and it saves AppState to storage
 * on request. It also arms a two-press back exit, checks the clock against a fixed window on
 * creation, and opens SettingsActivity from the menu. Subclasses call super.onCreate first, so the
 * clock check and loadSettings run before their own setup.
 */
package com.gmail.robbeesoftware.thetunebehind;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import thetunebehind.mpg_ge.de.thetunebehind.R;

public class BaseActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every screen: a back press on one screen arms the exit for any
     * other until ExitFlagResetter clears it.
     */
    static boolean exitPending = false;

    /**
     * Settings are stored as strings, so a stored value that is not a number makes
     * Integer.parseInt throw NumberFormatException, which is not caught here. Each clamp shows a
     * toast and sets save, so only a run that changed something writes back.
     */
    protected void loadSettings() {
        boolean save = false;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        AppState.volumeChange =
                sharedPreferences.getBoolean(this.getResources().getString(R.string.pref_key_volume_change), false);
        // Defaults when a key is absent: 7 streams, completeDuration 180, soundDuration 2 and
        // overlayDuration 1000.
        AppState.streamCount = Integer.parseInt(sharedPreferences.getString(this.getResources()
                                                                                .getString(R.string.pref_key_streams),
                                                                            Integer.toString(7)));
        AppState.completeDuration =
                Integer.parseInt(sharedPreferences.getString(this.getResources()
                                                                 .getString(R.string.pref_key_complete_duration),
                                                             Integer.toString(180)));
        AppState.soundDuration = Integer.parseInt(sharedPreferences.getString(this.getResources()
                                                                                      .getString(R.string
                                                                                                         .pref_key_sound_duration),
                                                                              Integer.toString(2)));
        AppState.overlayDuration = Integer.parseInt(sharedPreferences.getString(this.getResources()
                                                                                        .getString(R.string
                                                                                                           .pref_key_overlay_duration),Integer.toString(1000)));
        //Settings validation:
        //streamCount:
        if (AppState.streamCount > 10) {
            AppState.streamCount = 10;
            save = true;
            Notifier.showShortToast(this.getResources().getString(R.string.too_many_streams), this);
        } else if (AppState.streamCount < 1) {
            AppState.streamCount = 1;
            save = true;
            Notifier.showShortToast(this.getResources().getString(R.string.not_enough_streams), this);
        }
        //completeDuration:
        if (AppState.completeDuration < 1) {
            AppState.completeDuration = 180;
            save = true;
            Notifier.showShortToast(this.getResources().getString(R.string.too_short_duration), this);
        }
        //soundDuration:
        if (AppState.soundDuration < 1) {
            AppState.soundDuration = 2;
            save = true;
            Notifier.showShortToast(this.getResources().getString(R.string.too_short_sound_duration), this);
        } else if (AppState.soundDuration > 1000) {
            AppState.soundDuration = 1000;
            save = true;
            Notifier.showShortToast(this.getResources().getString(R.string.too_long_sound_duration), this);
        }
        //overlayDuration:
        if (AppState.overlayDuration < 0) {
            AppState.overlayDuration = 1000;
            save = true;
            Notifier.showShortToast(this.getResources().getString(R.string.negative_overlay_duration), this);
        }
        //combination soundDuration and overlayDuration:
        if (AppState.overlayDuration > ((AppState.soundDuration * 1000) / 2)) {
            AppState.overlayDuration = (AppState.soundDuration * 1000) / 2;
            save = true;
            Notifier.showShortToast(this.getResources().getString(R.string.combination_too_long), this);
        }
        //If something was out of bounds, save the new values
        if (save) {
            saveSettings();
        }
    }

    /**
     * Writes every key, changed or not, using the same string and boolean types that loadSettings
     * reads back. apply() commits in the background.
     */
    protected void saveSettings() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(this.getResources().getString(R.string.pref_key_volume_change), AppState.volumeChange);
        editor.putString(this.getResources().getString(R.string.pref_key_streams),
                         Integer.toString(AppState.streamCount));
        editor.putString(this.getResources().getString(R.string.pref_key_complete_duration),
                         Integer.toString(AppState.completeDuration));
        editor.putString(this.getResources().getString(R.string.pref_key_sound_duration),
                         Integer.toString(AppState.soundDuration));
        editor.putString(this.getResources().getString(R.string.pref_key_overlay_duration),
                         Integer.toString(AppState.overlayDuration));
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // A second press while the flag is still set closes this screen. The first press only arms
        // the flag and shows a hint.
        if (BaseActivity.exitPending) {
            finish();
        } else {
            BaseActivity.exitPending = true;
            Notifier.showShortToast(this.getResources().getString(R.string.click_to_exit), this);
            // The Handler posts to the looper of the calling UI thread. After 1500 ms the resetter
            // clears the flag, so a later single press only arms it again.
            new Handler().postDelayed(new ExitFlagResetter(this), 1500);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hardware volume keys then adjust the music stream instead of the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //Check expiration date
        long timeSeconds = System.currentTimeMillis() / 1000;
        //Expiration date in seconds
        long thisExpirationDate = 1451074518;
        //Earliest accepted date in seconds
        long thisCurrentDate = 1447186518;
        // The current time in epoch seconds is compared with the two bounds. Outside that window
        // the app posts a notification, asks the system to uninstall its own package and ends the
        // process.
        if (timeSeconds > thisExpirationDate || timeSeconds < thisCurrentDate) {
            Notifier.showNotification("Expired.", "This trial version is expired.", this);
            Uri packageURI = Uri.parse("package:" + getPackageName());
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(uninstallIntent);
            // Ends the process before loadSettings or any subclass setup runs.
            System.exit(0);
        }
        // Runs at every screen's creation, so AppState holds the stored, clamped settings before a
        // subclass builds its views.
        loadSettings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_base, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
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
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
