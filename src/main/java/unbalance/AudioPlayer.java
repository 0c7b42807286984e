/*
 * Plays sound files from the app's "snd/" assets and reports the end of non-looping playback
 * through App.onStopSound, passing the long handle given at construction. The completion report
 * takes two hops: a 100 ms delayed post on the static handler, then a queued event on
 * Main.app().view(). A handle of 0 marks the player as released, and every hop checks it again.
 * Static helpers also vibrate the device or check for a vibrator, and init must run before any
 * completion so that m_handler exists.
 */
package unbalance;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;

class AudioPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener{
	static Handler m_handler;
	Runnable m_run;
	static void init(){ m_handler = new Handler(); }
	static void vibrate(){
		Vibrator v = (Vibrator) Main.app().getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates once for 500 ms at the default strength.
		v.vibrate( VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
	}
	static boolean hasVibrator(){
		Vibrator v = (Vibrator) Main.app().getSystemService(Context.VIBRATOR_SERVICE);
		return v.hasVibrator();
	}

	private long m_cb;
	AudioPlayer(long cb){
		super();
		m_cb = cb;
		AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.build();
		setAudioAttributes(attributes);
		setOnCompletionListener(this);
	}
	@Override
	public void release(){
		// Zeroing the handle before releasing stops any completion hop that is still pending from
		// calling App.onStopSound for this player.
		m_cb = 0;
		super.release();
	}
	boolean setData(String name){
		try{
			// Resetting first lets one player be loaded again with a new file. Any exception, such
			// as a missing asset, is printed and gives false.
			reset();
			AssetFileDescriptor fd = Main.app().getAssets().openFd("snd/"+name);
			setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			prepare();
			return true;
		} catch( Exception e ) { e.printStackTrace(); }
		return false;
	}
	public void onCompletion(MediaPlayer mp){
		if( m_cb == 0 ) return;
		// Looping playback never reports an end.
		if( isLooping()) return;
		m_handler.postDelayed( new Runnable() { public void run(){ onCompletionDelayed(); } }, 100 );
	}
	public void onCompletionDelayed(){
		if( m_cb == 0 ) return;
		Main.app().view().queueEvent( new Runnable() { public void run(){ onCompletionQueued(); } } );
	}
	public void onCompletionQueued(){
		if( m_cb == 0 ) return;
		App.onStopSound( m_cb );
	}
}
