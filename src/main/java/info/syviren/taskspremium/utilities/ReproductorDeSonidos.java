/*
 * Plays one notification sound at a time through a single static MediaPlayer. Call order matters:
 * encenderReproductor stores the context, cargarSonido releases any previous player and creates
 * one for a raw resource, and play starts it. stop releases the player and clears the field.
 */
package info.syviren.taskspremium.utilities;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

public class ReproductorDeSonidos {
	private static MediaPlayer _mp;
	private static Context _context;

	// ----------------------------------------------------------------------------------------------------
	public static void cargarSonido(int sonido) {
		if (_mp != null) {
			try {
				_mp.reset();
				_mp.release();
			} catch (Exception ignored) {}
			_mp = null;
		}
		// MediaPlayer.create returns an already prepared player, so play can call start without
		// prepare.
		_mp = MediaPlayer.create(_context, sonido);
		_mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// When playback ends, the player releases itself while _mp still points to it. A later
		// reset/release in cargarSonido or stop can then throw, and their try/catch absorbs it.
		_mp.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.reset();
				mp.release();
			}
		});
	}

	// ----------------------------------------------------------------------------------------------------
	public static void encenderReproductor(Context context) {
		_context = context;
	}
	
	// ----------------------------------------------------------------------------------------------------
	public static void play() {
		// Requires a prior cargarSonido; otherwise _mp is null.
		_mp.start();
	}
	
	// ----------------------------------------------------------------------------------------------------
	public static void stop() {
		if (_mp != null) {
			try {
				_mp.reset();
				_mp.release();
			} catch (Exception ignored) {}
			_mp = null;
		}
	}
}
