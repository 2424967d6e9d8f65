package javax.microedition.midlet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import javax.microedition.graphics.GameSurface;

/**
 * J2ME MIDlet lifecycle mapped onto an Android Activity.
 */
public abstract class MIDlet extends Activity {
	public static MIDlet instance;

	protected abstract GameSurface startApp();

	protected abstract void destroyApp();

	protected abstract void pauseApp();

	protected abstract void resumeApp();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both must be set before startApp: the view reads assets and the property while it is built.
		instance = this;
		System.setProperty("supports.mixing", "true");
		setContentView(startApp());
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseApp();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeApp();
	}

	@Override
	protected void onDestroy() {
		destroyApp();
		super.onDestroy();
	}

	public void notifyDestroyed() {
		finish();
	}

	public boolean platformRequest(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return false;
	}
}
