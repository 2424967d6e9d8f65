package javax.microedition.media;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * J2ME-style player factory over android.media.MediaPlayer.
 */
public final class Manager {
	/**
	 * Returns a prepared player for an app-private file; the content type is not used.
	 */
	public static Player createPlayer(File file, String type) throws IOException {
		MediaPlayer mediaPlayer = new MediaPlayer();
		FileInputStream in = new FileInputStream(file);
		try {
			mediaPlayer.setDataSource(in.getFD());
		} finally {
			in.close();
		}
		mediaPlayer.prepare();
		return new Player(mediaPlayer);
	}
}
