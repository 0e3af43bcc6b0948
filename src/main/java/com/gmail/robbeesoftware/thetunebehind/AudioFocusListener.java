/*
 * Receives audio focus changes for the SoundPlayer that registers it, keeping that player as its
 * owner.
 */
package com.gmail.robbeesoftware.thetunebehind;

import android.media.AudioManager;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
	final SoundPlayer owner;
	
	AudioFocusListener(SoundPlayer ipOwner)
	{
		owner = ipOwner;
	}
	
	@Override
    public void onAudioFocusChange(int focusChange) {
		// Focus changes are ignored
    }
}
