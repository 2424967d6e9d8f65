package javax.microedition.media;

import android.media.MediaPlayer;

import javax.microedition.media.control.VolumeControl;

/**
 * J2ME-style player over android.media.MediaPlayer. getState is 3 when prepared, 4 while
 * playing, 5 after stop or when playback has finished, and 0 after close.
 */
public final class Player implements VolumeControl {
	private MediaPlayer mediaPlayer;
	private volatile int state = 3;
	private int playsLeft;

	Player(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
		// A finished sound must leave state 4, or SoundPlayer.startSfx never restarts it.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (--playsLeft > 0) {
					mp.start();
				} else {
					state = 5;
				}
			}
		});
	}

	public VolumeControl getControl() {
		return this;
	}

	@Override
	public void setLevel(int level) {
		mediaPlayer.setVolume(level / 100f, level / 100f);
	}

	public void close() {
		mediaPlayer.release();
		state = 0;
	}

	/** -1 loops forever, 0 and 1 play once, n > 1 plays n times in a row. */
	public void setLoopCount(int count) {
		mediaPlayer.setLooping(count == -1);
		playsLeft = count;
	}

	public int getState() {
		return state;
	}

	public void start() throws MediaException {
		mediaPlayer.start();
		state = 4;
	}

	/** Pauses, so a later start resumes where it stopped. */
	public void stop() throws MediaException {
		mediaPlayer.pause();
		state = 5;
	}
}
