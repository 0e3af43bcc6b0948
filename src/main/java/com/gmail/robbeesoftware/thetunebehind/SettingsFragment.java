/*
 * Shows the preference screen and reacts to each stored change: SettingsActivity reloads and
 * clamps AppState, then the preference's default is set to the accepted value. SettingsActivity
 * registers this fragment as the change listener in onResume and removes it in onPause. Keys for
 * instruments, pitch, tune and language are recognised in both callbacks but trigger no reload.
 */
package com.gmail.robbeesoftware.thetunebehind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import thetunebehind.mpg_ge.de.thetunebehind.R;

/**
 * Keeps the activity passed in, or the one it is attached to when the framework re-creates it, so
 * each change can reload, clamp and save AppState through it.
 */
@SuppressLint("ValidFragment")
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
                                                                   Preference.OnPreferenceClickListener {

    /**
     * Set by the one-argument constructor and overwritten in onAttach. The attached activity must
     * be a SettingsActivity, or the cast throws ClassCastException.
     */
    SettingsActivity activity;

    /**
     * The framework needs this no-argument constructor to re-create the fragment; activity is then
     * filled in by onAttach.
     */
    public SettingsFragment() {
        super();
    }

    public SettingsFragment(SettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (SettingsActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_layout);
        // onAttach runs before onCreate, so activity is set here. Saving right after the screen is
        // built makes storage hold the values loadSettings accepted.
        activity.saveSettings();
        // Click listeners go only on the five AppState-backed preferences.
        findPreference(this.getResources().getString(R.string.pref_key_volume_change)).setOnPreferenceClickListener(
                this);
        findPreference(this.getResources().getString(R.string.pref_key_streams)).setOnPreferenceClickListener(this);
        findPreference(this.getResources().getString(R.string.pref_key_complete_duration))
        .setOnPreferenceClickListener(this);
        findPreference(this.getResources().getString(R.string.pref_key_sound_duration)).setOnPreferenceClickListener(
                this);
        findPreference(this.getResources().getString(R.string.pref_key_overlay_duration)).setOnPreferenceClickListener(
                this);
        // setDefaultValue affects only keys without a stored value; these calls mirror the current
        // AppState numbers.
        findPreference(this.getResources().getString(R.string.pref_key_streams)).setDefaultValue(Integer.toString(
                AppState.streamCount));
        findPreference(this.getResources().getString(R.string.pref_key_complete_duration)).setDefaultValue(Integer
                                                                                                                   .toString(
                                                                                                                           AppState.completeDuration));
        findPreference(this.getResources().getString(R.string.pref_key_sound_duration)).setDefaultValue(Integer
                                                                                                                .toString(
                                                                                                                        AppState.soundDuration));
        findPreference(this.getResources().getString(R.string.pref_key_overlay_duration)).setDefaultValue(Integer
                                                                                                                  .toString(
                                                                                                                          AppState.overlayDuration));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean result = true;
        String key = preference.getKey();
        if (key.equals(this.getResources().getString(R.string.pref_key_volume_change)) || key.equals(
                this.getResources().getString(R.string.pref_key_streams))) {

        } else if (key.equals(this.getResources().getString(R.string.pref_key_instruments))) {
            result = false;
        } else if (key.equals(this.getResources().getString(R.string.pref_key_pitch)) || key.equals(this
                                                                                                            .getResources()
                                                                                                            .getString(
                                                                                                                    R.string.pref_key_tune)) || key
                .equals(
                        this.getResources().getString(R.string.pref_key_complete_duration)) || key.equals(this
                                                                                                                  .getResources()
                                                                                                                  .getString(
                                                                                                                          R.string.pref_key_sound_duration)) || key
                                   .equals(this.getResources().getString(
                                           R.string.pref_key_overlay_duration)) || key.equals(this.getResources()
                                                                                                      .getString(
                                                                                                              R.string.pref_key_language))) {

        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // For the five AppState-backed keys, loadSettings re-reads and clamps every setting and
        // saves when anything was out of range. That save fires this listener again for the
        // corrected keys, and the second pass finds the values in range and saves nothing.
        if (key.equals(this.getResources().getString(R.string.pref_key_volume_change))) {
            activity.loadSettings();
        } else if (key.equals(this.getResources().getString(R.string.pref_key_streams))) {
            activity.loadSettings();
            // Example: entering 15 streams is clamped to 10 and saved, and this default then
            // becomes 10.
            findPreference(this.getResources().getString(R.string.pref_key_streams)).setDefaultValue(Integer
                                                                                                             .toString(
                                                                                                                     AppState.streamCount));
        } else if (key.equals(this.getResources().getString(R.string.pref_key_instruments))) {
        } else if (key.equals(this.getResources().getString(R.string.pref_key_pitch))) {
        } else if (key.equals(this.getResources().getString(R.string.pref_key_tune))) {
        } else if (key.equals(this.getResources().getString(R.string.pref_key_complete_duration))) {
            activity.loadSettings();
            // A completeDuration of 0 or less is replaced by 180 before it is copied here.
            findPreference(this.getResources().getString(R.string.pref_key_complete_duration)).setDefaultValue(Integer
                                                                                                                       .toString(
                                                                                                                               AppState.completeDuration));
        } else if (key.equals(this.getResources().getString(R.string.pref_key_sound_duration))) {
            activity.loadSettings();
            // Values outside 1..1000 come back as 2 or 1000, and a change may also lower
            // overlayDuration.
            findPreference(this.getResources().getString(R.string.pref_key_sound_duration)).setDefaultValue(Integer
                                                                                                                    .toString(
                                                                                                                            AppState.soundDuration));
        } else if (key.equals(this.getResources().getString(R.string.pref_key_overlay_duration))) {
            activity.loadSettings();
            // An overlay larger than half of soundDuration * 1000 comes back capped to that half.
            findPreference(this.getResources().getString(R.string.pref_key_overlay_duration)).setDefaultValue(Integer
                                                                                                                      .toString(
                                                                                                                              AppState.overlayDuration));
        } else if (key.equals(this.getResources().getString(R.string.pref_key_language))) {
        }
    }
}
