/*
 * Holds a Paint carrying a typeface, which Graphics.setFont copies from. getDefault puts the
 * default typeface on a fresh Paint; createNormal builds a normal-style typeface on a Paint with
 * no flags set.
 */
package javax.microedition.graphics;

import android.graphics.Paint;
import android.graphics.Typeface;

public final class Font {
	private Paint paint;
	private int size;

	private Font() {
		size = 64;
	}

	private Font(Paint paint) {
		this.paint = paint;
		this.size = 64;
	}

	private Font(Typeface tf) {
		paint = new Paint();
		paint.setTypeface(tf);
		this.size = 64;
	}

	public static Font getDefault() {
		return new Font(Typeface.DEFAULT);
	}

	public static Font createNormal() {
		Font f = new Font();
		Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		Paint paint = new Paint(0);
		paint.setTypeface(tf);
		f.paint = paint;
		return f;
	}

	public Paint getPaint() {
		return paint;
	}
}
