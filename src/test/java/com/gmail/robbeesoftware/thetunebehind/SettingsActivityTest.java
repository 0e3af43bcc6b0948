/*
 * Checks how settings are clamped, stored and restored, and the double back press that exits. Both
 * the settings fragment and BaseActivity.loadSettings read and write the default SharedPreferences
 * and mirror their values into AppState, so each test inspects both. The activity comes from
 * Screens.attached, so the trial check never runs and settings are already loaded once.
 */
package com.gmail.robbeesoftware.thetunebehind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import thetunebehind.mpg_ge.de.thetunebehind.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity activity;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Throwable {
        Screens.reset();
        activity = Screens.attached(SettingsActivity.class);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Preference keys are string resources, so they are looked up through the activity.
     */
    private String key(int id) {
        return activity.getString(id);
    }

    @Test
    public void changeInSettingsScreenIsClampedAndStored() throws Exception {
        // What SettingsActivity.onCreate does after the trial check.
        SettingsFragment fragment = new SettingsFragment(activity);
        // The activity keeps its own reference to the fragment in a private field, set here by
        // reflection.
        Screens.set(activity, "settingsFragment", fragment);
        activity.getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        // Runs the commit now, so the fragment's preferences exist before findPreference below.
        activity.getFragmentManager().executePendingTransactions();
        // Called by hand because attached never runs the lifecycle.
        activity.onResume();

        ((EditTextPreference) fragment.findPreference(key(R.string.pref_key_streams))).setText("50");
        assertEquals(10, AppState.streamCount);
        assertEquals("10", preferences.getString(key(R.string.pref_key_streams), null));
        assertEquals(activity.getString(R.string.too_many_streams), ShadowToast.getTextOfLatestToast());

        // After a rotation the framework re-creates the fragment by its class name alone.
        AppState.streamCount = 3;
        // Built by class name only, with no activity handed in, as the framework does; the new
        // fragment writes AppState's 3 back into the stored preference.
        Fragment restored = Fragment.instantiate(activity, SettingsFragment.class.getName());
        activity.getFragmentManager().beginTransaction().replace(android.R.id.content, restored).commit();
        activity.getFragmentManager().executePendingTransactions();
        assertEquals("3", preferences.getString(key(R.string.pref_key_streams), null));
    }

    @Test
    public void loadSettingsClampsAndWritesBack() {
        // Too many streams, zero durations and a negative overlay: streams drop to 10, complete
        // duration and sound duration fall back to 180 and 2, overlay to 1000, and the corrected
        // complete duration is written back.
        preferences.edit()
                   .putBoolean(key(R.string.pref_key_volume_change), true)
                   .putString(key(R.string.pref_key_streams), "11")
                   .putString(key(R.string.pref_key_complete_duration), "0")
                   .putString(key(R.string.pref_key_sound_duration), "0")
                   .putString(key(R.string.pref_key_overlay_duration), "-1")
                   .commit();
        activity.loadSettings();
        assertTrue(AppState.volumeChange);
        assertEquals(10, AppState.streamCount);
        assertEquals(180, AppState.completeDuration);
        assertEquals(2, AppState.soundDuration);
        assertEquals(1000, AppState.overlayDuration);
        assertEquals("180", preferences.getString(key(R.string.pref_key_complete_duration), null));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.too_many_streams)));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.too_short_duration)));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.too_short_sound_duration)));

        // Too few streams, a long complete duration and oversize sound and overlay values: streams
        // rise to 1, 9999 is kept, sound duration is capped at 1000 and overlay at 500000.
        preferences.edit()
                   .putString(key(R.string.pref_key_streams), "0")
                   .putString(key(R.string.pref_key_complete_duration), "9999")
                   .putString(key(R.string.pref_key_sound_duration), "1001")
                   .putString(key(R.string.pref_key_overlay_duration), "600000")
                   .commit();
        activity.loadSettings();
        assertEquals(1, AppState.streamCount);
        assertEquals(9999, AppState.completeDuration);
        assertEquals(1000, AppState.soundDuration);
        assertEquals(500000, AppState.overlayDuration);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.not_enough_streams)));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.too_long_sound_duration)));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.combination_too_long)));

        // With nothing stored, the defaults 7, 180, 2 and 1000 apply and nothing is written back.
        preferences.edit().clear().commit();
        activity.loadSettings();
        assertEquals(7, AppState.streamCount);
        assertEquals(180, AppState.completeDuration);
        assertEquals(2, AppState.soundDuration);
        assertEquals(1000, AppState.overlayDuration);
        assertFalse(preferences.contains(key(R.string.pref_key_streams)));
    }

    @Test
    public void backTwiceWithin1500MillisecondsExits() {
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.click_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Advancing the main looper 1500 ms runs whatever the first press scheduled, so the window
        // has closed and the next press counts as a first one again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // A second press right after the first finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
