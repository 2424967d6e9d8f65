/*
 * Wraps an Android Bitmap as a MIDP-style image, created empty or decoded mutable from a stream or
 * byte array, with failures raised as exceptions instead of null. getGraphics lazily creates one
 * Graphics on the bitmap and returns the same instance afterwards, so drawing through it changes
 * the image and its translation and clip persist between calls.
 */
package javax.microedition.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class Image {
	private Bitmap bitmap;
	private Graphics graphics;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	public static Image createImage(int width, int height) {
		// ARGB_8888 keeps an alpha channel, unlike the RGB_565 screen buffer.
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (b == null) {
			throw new IllegalArgumentException();
		}
		return new Image(b);
	}

	public static Image createImage(InputStream stream) throws IOException {
		// A stream that BitmapFactory cannot decode becomes an IOException instead of a null
		// result.
		// Decoded mutable, so getGraphics can wrap the bitmap in a Canvas.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
		if (bitmap != null) {
			return new Image(bitmap);
		} else {
			throw new IOException();
		}
	}

	public static Image createImage(byte[] imageData, int imageLength) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageLength, options);
		if (bitmap != null) {
			return new Image(bitmap);
		}
		throw new IllegalArgumentException("Could not decode image data");
	}

	public void getRGB(int[] rgbData, int scanlength, int width, int height) {
		// Reads the top-left width by height pixels into rgbData from index 0, one row every
		// scanlength entries.
		bitmap.getPixels(rgbData, 0, scanlength, 0, 0, width, height);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public Graphics getGraphics() {
		if (graphics == null)
			graphics = new Graphics(bitmap);
		return graphics;
	}
}
