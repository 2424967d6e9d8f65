/*
 * Base SurfaceView for a MIDP-style canvas: subclasses paint each frame into an offscreen RGB_565
 * bitmap through Graphics, and render copies it onto the surface, stretched to the surface width
 * when the sizes differ. Android key and touch events become keyPressed, keyReleased and pointer
 * callbacks, with touch positions mapped back into buffer coordinates by the same ratio.
 * surfaceCreated measures the surface and sets the ready flag that render checks, and
 * surfaceDestroyed clears it, so frames requested without a live surface are dropped.
 */
package javax.microedition.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.midlet.MIDlet;

public abstract class GameSurface extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder holder;
	private boolean surfaceReady;
	private int bufferWidth;
	private int bufferHeight;
	private Graphics backBuffer;
	/**
	 * Turns on anti-aliasing and bitmap filtering, applied only to the scaled copy.
	 */
	private DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();
	private boolean keyDown;
	/**
	 * Last key seen and whether it is held, used to drop auto-repeated downs and duplicate ups.
	 */
	private int lastKey;
	private int canvasWidth;
	private int canvasHeight;

	public GameSurface(MIDlet midlet) {
		super(midlet);
		setFocusableInTouchMode(true);
		setFocusable(true);

		holder = getHolder();
		holder.addCallback(this);

		setKeepScreenOn(true);
	}

	protected void keyPressed(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected abstract void paint(Graphics g);

	protected void keyReleased(int keyCode) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	public int getBufferWidth() {
		return canvasWidth;
	}

	public int getBufferHeight() {
		return canvasHeight;
	}

	/**
	 * Paints into the back buffer and copies it to the surface, scaled to the
	 * surface width when both sizes differ.
	 */
	public final void render() {
		if (surfaceReady) {
			Canvas c = holder.lockCanvas(null);
			paint(backBuffer);
			// Scales only when both width and height differ; the height follows the width ratio to
			// keep the aspect, e.g. a 240x320 buffer on a 480x800 surface fills 480x640.
			if (bufferWidth != canvasWidth && bufferHeight != canvasHeight) {
				srcRect.set(0, 0, bufferWidth, bufferHeight);
				dstRect.set(0, 0, canvasWidth, bufferHeight * canvasWidth / bufferWidth);
				c.setDrawFilter(drawFilter);
				c.drawBitmap(backBuffer.getBitmap(), srcRect, dstRect, null);
			} else {
				c.drawBitmap(backBuffer.getBitmap(), 0, 0, null);
			}
			holder.unlockCanvasAndPost(c);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (lastKey == keyCode && keyDown) {
			// ignore key auto-repeat
			result = super.onKeyDown(keyCode, event);
		} else {
			lastKey = keyCode;
			keyDown = true;
			keyPressed(keyCode);
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;
		if (lastKey == keyCode && keyDown == false) {
			// key already released
			result = super.onKeyUp(keyCode, event);
		} else {
			lastKey = keyCode;
			keyDown = false;
			keyReleased(keyCode);
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Inverse of the render scaling, so y also uses the width ratio: on that 480-wide surface
		// a touch at (100, 200) reaches the buffer as (50, 100).
		if (bufferWidth != canvasWidth && bufferHeight != canvasHeight) {
			x = x * bufferWidth / canvasWidth;
			y = y * bufferWidth / canvasWidth;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pointerPressed(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			pointerDragged(x, y);
			break;
		case MotionEvent.ACTION_UP:
			pointerReleased(x, y);
			break;
		}
		// Consumes every event so Android keeps delivering the move and up events of the gesture.
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Canvas c = holder.lockCanvas(null);
		if (c != null) {
			bufferWidth = getBufferWidth();
			bufferHeight = getBufferHeight();
			// Created only once, so the buffer and its contents survive the surface being
			// destroyed and recreated.
			if (backBuffer == null) {
				Bitmap bitmap = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.RGB_565);
				backBuffer = new Graphics(bitmap);
			}
			canvasWidth = c.getWidth();
			canvasHeight = c.getHeight();
			Log.d("debug", bufferWidth + "," + bufferHeight + ":" + canvasWidth + "," + canvasHeight);
			holder.unlockCanvasAndPost(c);
			surfaceReady = true;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

}
