/*
 * Hosts SettingsFragment as the whole content view and keeps AppState and the stored preferences
 * in step. The fragment receives change events only between onResume and onPause, and onDestroy
 * writes AppState back to storage.
 */
package com.gmail.robbeesoftware.thetunebehind;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import thetunebehind.mpg_ge.de.thetunebehind.R;

public class SettingsActivity extends BaseActivity {

    private SettingsFragment settingsFragment;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The fragment gets this activity so it can call loadSettings and saveSettings.
        settingsFragment = new SettingsFragment(this);
        getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes the last accepted, clamped AppState values to storage as the screen closes.
        saveSettings();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and the settings item are consumed with no action; any other item goes to
        // BaseActivity.
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.action_settings:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(settingsFragment);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Removes every item, including the settings entry inflated by BaseActivity, so the
        // settings screen cannot open itself.
        menu.clear();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so changes are handled only while this screen is
        // in the foreground.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(settingsFragment);
    }
}
