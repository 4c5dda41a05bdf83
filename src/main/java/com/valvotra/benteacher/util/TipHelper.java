package com.valvotra.benteacher.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Vibrator;

import com.valvotra.benteacher.R;

/** 
 * Helper for vibration and ringtone tips
 */
public class TipHelper {
	/**
	 * Shared by every instance; the static methods below need a TipHelper to be constructed first,
	 * and the last one built sets the context.
	 */
	static Vibrator vibrator;
	static Context myContext;
	static MediaPlayer mediaPlayer;
	public TipHelper(Context context) {
		
		myContext = context;
		vibrator = (Vibrator) myContext.getSystemService(Context.VIBRATOR_SERVICE);
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
	}

	/** 
     * Vibrate for given time
     *  
     * @param milliseconds Vibrate hold on time
     */
	 public static void Vibrate(long milliseconds) {
		 
		
		 vibrator.vibrate(milliseconds);
		 
	}

	 /** 
     * Vibrate with given pattern
     *  
     * @param pattern pattern for Vibrating
     * @param isRepeat if it is repeat
     */
	 public static void Vibrate(long[] pattern, boolean isRepeat) {
		
		    // Repeat index 1 loops from pattern[1] until cancel(); -1 plays once. {0, 500, 200}
		    // vibrates 500 ms, pauses 200 ms, and repeats.
		    vibrator.vibrate(pattern, isRepeat ? 1 : -1);
	}
	 
	 /** 
	     * cancel vibrate and player
	     */
	 public static void destroy(){
		 // Stops any vibration, including a looping pattern, and releases the player.
		 vibrator.cancel();
		 mediaPlayer.stop();
		 mediaPlayer.release();
	 }
	 
	 //播放铃声
	public static void playvoid(final  int FLAG) {
		// Any failure here ends with no sound and no error reported.
		try {
			// Is repeat playing
			 mediaPlayer.reset();
			 mediaPlayer.setLooping(true);
			 Uri file = null;
			 
			 if(FLAG==1){
				 file = Uri.parse("android.resource://" + myContext.getPackageName() + "/" + R.raw.ring26);
			 }else if(FLAG==2){
				 file = Uri.parse("android.resource://" + myContext.getPackageName() + "/" + R.raw.ring26);
			 }
			 mediaPlayer.setDataSource(myContext, file);
			 mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			 mediaPlayer.prepare();
			 mediaPlayer.setOnPreparedListener( new OnPreparedListener() {
				public void onPrepared( MediaPlayer mp) {
					mediaPlayer.start();
				}
			});
		
		} catch (Exception e) {

		}
	}
	
}
