/*
 * Plays the app's 48 note samples through one SoundPool, giving each sample a small sequential
 * index. initialize builds the pool, loads every sample through loadAllSounds, which publishes the
 * indices in the shared SoundConstants.soundIds table, and then requests music focus. The play
 * methods look indices up in loadedSounds, so they work only between initialize and release.
 * release frees the pool and gives up focus, and a later initialize rebuilds everything.
 */
package com.gmail.robbeesoftware.thetunebehind;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;

import thetunebehind.mpg_ge.de.thetunebehind.R;

public class SoundPlayer {	
	AudioManager am = null;
	
	SoundPool sp = null;
	
	Context context = null;
	
	private HashMap<Integer, Integer> loadedSounds;
	
	/**
	 * 0 before any initialize, 1 while initialize runs, 2 once it has finished.
	 */
	private int state = 0;
	
	/**
	 * Holds the listener from the latest requestAudioFocus call; release hands this same object to
	 * abandonAudioFocus.
	 */
	private AudioManager.OnAudioFocusChangeListener ofcl = null;
	
	public SoundPlayer(Context ipContext)
	{
		context = ipContext;
		
		// initialize uses SoundPool.Builder, which needs Lollipop, so older devices get a warning
		// dialog while construction still goes on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			DialogHelper.showDialog(context.getResources().getString(R.string.old_version_title), context.getResources().getString(R.string.old_version_content), context);			
		}
	}
	
	public int getState()
	{
		return state;
	}
	
	public int loadSound(int soundId, Context context)
	{
		// The index is the current map size, so on a fresh map indices run 0, 1, 2 and so on; the
		// value stored is the id that SoundPool.load returns.
		int soundIndex = loadedSounds.size();
		
		loadedSounds.put(soundIndex, sp.load(context, soundId, 1));

		return soundIndex;
	}
	
	public void playSound(int soundIndex) 
	{
		// Full volume on both channels, priority 1, loop count from SoundConstants.LOOP and normal
		// speed.
		sp.play(loadedSounds.get(soundIndex), 1, 1, 1, SoundConstants.LOOP, 1f);
	}
	
	public void playSoundWithRate(int soundIndex, float rate) 
	{
		// rate changes pitch and speed together; SoundPool keeps it within 0.5 to 2.0, so 2f
		// sounds an octave higher.
		sp.play(loadedSounds.get(soundIndex), 1, 1, 1, SoundConstants.LOOP, rate);
	}
	
	public boolean requestAudioFocus() {
		// Returns false only while am is still null; initialize sets am before calling here, so
		// that call returns true.
		boolean justInitialized = true;
		ofcl = new AudioFocusListener(this);
		
		if (am == null) 
			justInitialized = false;
		else
			// The result of the focus request is not evaluated
			am.requestAudioFocus(ofcl,  AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			
		return justInitialized;
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void initialize()
	{
		// A value of 1 means initialize is already under way; a finished player is torn down and
		// rebuilt.
		if (state != 1) {
			state = 1;
            // The old pool and its samples are freed before the reference is replaced.
            if (sp != null) 
            	release();
        
            am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
             
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(20);
            sp = builder.build();
            
            // Loading has to follow the pool build because loadSound calls sp.load.
            loadAllSounds();
            
            requestAudioFocus();
            
            state = 2;
		}
	}
	
	public void release()
	{
		if (sp != null) {
			sp.release();
			sp = null;
		}
		// Focus is given up with the pool, and the next initialize requests it again.
		if (am != null)
			am.abandonAudioFocus(ofcl);
	}
	
	
	public void loadAllSounds() {
		// A fresh map restarts indices at 0, so a rebuilt pool gets the same index layout.
		loadedSounds = new HashMap<>();
		
		// Each index equals a*24 + b*12 + k for soundIds[a][b][k]; snd_2_13_c is the 37th load, so
		// soundIds[1][1][0] is 36.
		SoundConstants.soundIds = new int[2][2][12];
		
		SoundConstants.soundIds[0][0][0] = loadSound(R.raw.snd_1_1_c, context);
		SoundConstants.soundIds[0][0][1] = loadSound(R.raw.snd_1_2_cis, context);
		SoundConstants.soundIds[0][0][2] = loadSound(R.raw.snd_1_3_d, context);
		SoundConstants.soundIds[0][0][3] = loadSound(R.raw.snd_1_4_dis, context);
		SoundConstants.soundIds[0][0][4] = loadSound(R.raw.snd_1_5_e, context);
		SoundConstants.soundIds[0][0][5] = loadSound(R.raw.snd_1_6_f, context);
		SoundConstants.soundIds[0][0][6] = loadSound(R.raw.snd_1_7_fis, context);
		SoundConstants.soundIds[0][0][7] = loadSound(R.raw.snd_1_8_g, context);
		SoundConstants.soundIds[0][0][8] = loadSound(R.raw.snd_1_9_gis, context);
		SoundConstants.soundIds[0][0][9] = loadSound(R.raw.snd_1_10_a, context);
		SoundConstants.soundIds[0][0][10] = loadSound(R.raw.snd_1_11_ais, context);
		SoundConstants.soundIds[0][0][11] = loadSound(R.raw.snd_1_12_h, context);
		
		SoundConstants.soundIds[0][1][0] = loadSound(R.raw.snd_1_13_c, context);
		SoundConstants.soundIds[0][1][1] = loadSound(R.raw.snd_1_14_cis, context);
		SoundConstants.soundIds[0][1][2] = loadSound(R.raw.snd_1_15_d, context);
		SoundConstants.soundIds[0][1][3] = loadSound(R.raw.snd_1_16_dis, context);
		SoundConstants.soundIds[0][1][4] = loadSound(R.raw.snd_1_17_e, context);
		SoundConstants.soundIds[0][1][5] = loadSound(R.raw.snd_1_18_f, context);
		SoundConstants.soundIds[0][1][6] = loadSound(R.raw.snd_1_19_fis, context);
		SoundConstants.soundIds[0][1][7] = loadSound(R.raw.snd_1_20_g, context);
		SoundConstants.soundIds[0][1][8] = loadSound(R.raw.snd_1_21_gis, context);
		SoundConstants.soundIds[0][1][9] = loadSound(R.raw.snd_1_22_a, context);
		SoundConstants.soundIds[0][1][10] = loadSound(R.raw.snd_1_23_ais, context);
		SoundConstants.soundIds[0][1][11] = loadSound(R.raw.snd_1_24_h, context);
		
		SoundConstants.soundIds[1][0][0] = loadSound(R.raw.snd_2_1_c, context);
		SoundConstants.soundIds[1][0][1] = loadSound(R.raw.snd_2_2_cis, context);
		SoundConstants.soundIds[1][0][2] = loadSound(R.raw.snd_2_3_d, context);
		SoundConstants.soundIds[1][0][3] = loadSound(R.raw.snd_2_4_dis, context);
		SoundConstants.soundIds[1][0][4] = loadSound(R.raw.snd_2_5_e, context);
		SoundConstants.soundIds[1][0][5] = loadSound(R.raw.snd_2_6_f, context);
		SoundConstants.soundIds[1][0][6] = loadSound(R.raw.snd_2_7_fis, context);
		SoundConstants.soundIds[1][0][7] = loadSound(R.raw.snd_2_8_g, context);
		SoundConstants.soundIds[1][0][8] = loadSound(R.raw.snd_2_9_gis, context);
		SoundConstants.soundIds[1][0][9] = loadSound(R.raw.snd_2_10_a, context);
		SoundConstants.soundIds[1][0][10] = loadSound(R.raw.snd_2_11_ais, context);
		SoundConstants.soundIds[1][0][11] = loadSound(R.raw.snd_2_12_h, context);
		
		SoundConstants.soundIds[1][1][0] = loadSound(R.raw.snd_2_13_c, context);
		SoundConstants.soundIds[1][1][1] = loadSound(R.raw.snd_2_14_cis, context);
		SoundConstants.soundIds[1][1][2] = loadSound(R.raw.snd_2_15_d, context);
		SoundConstants.soundIds[1][1][3] = loadSound(R.raw.snd_2_16_dis, context);
		SoundConstants.soundIds[1][1][4] = loadSound(R.raw.snd_2_17_e, context);
		SoundConstants.soundIds[1][1][5] = loadSound(R.raw.snd_2_18_f, context);
		SoundConstants.soundIds[1][1][6] = loadSound(R.raw.snd_2_19_fis, context);
		SoundConstants.soundIds[1][1][7] = loadSound(R.raw.snd_2_20_g, context);
		SoundConstants.soundIds[1][1][8] = loadSound(R.raw.snd_2_21_gis, context);
		SoundConstants.soundIds[1][1][9] = loadSound(R.raw.snd_2_22_a, context);
		SoundConstants.soundIds[1][1][10] = loadSound(R.raw.snd_2_23_ais, context);
		SoundConstants.soundIds[1][1][11] = loadSound(R.raw.snd_2_24_h, context);
	}
}
