/*
 * Implements MIDP-style drawing on an Android Canvas bound to a bitmap. One Paint holds the
 * current color and typeface; outline and arc calls draw with a copy so changing its style never
 * leaks into later fills. Translation is summed in translateX and translateY beside the canvas
 * transform, so callers and setClip can read the current origin.
 */
package javax.microedition.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public final class Graphics {
	private Paint paint;
	private Font font;
	private Canvas canvas;
	private Bitmap bitmap;
	private Matrix matrix = new Matrix();
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();
	/**
	 * Static, so one size applies to text from every Graphics instance.
	 */
	public static int defaultTextSize = 16;

	public Graphics(Bitmap bitmap) {
		this(new Canvas(bitmap), bitmap);
	}

	private Graphics(Canvas canvas, Bitmap bitmap) {
		setFont(Font.getDefault());
		this.canvas = canvas;
		this.bitmap = bitmap;
	}

	public static void unsupported() {
		throw new RuntimeException("Don't support function");
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setColor(int c) {
		// Forces full opacity: 0x00ff0000 becomes 0xffff0000.
		c = c | 0xff000000;
		paint.setColor(c);
	}

	public void translate(int dx, int dy) {
		// BaseScene.onDraw reads these sums to move the origin to an absolute offset: at
		// translateX 5 and offsetX 20 it translates by 15.
		translateX += dx;
		translateY += dy;
		canvas.translate(dx, dy);
	}

	public void fillRect(int x, int y, int width, int height) {
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void fillRect(int x, int y, int width, int height, int color, int alpha) {
		// Saves and restores the shared color and alpha, so this fill leaves the current color
		// unchanged.
		int c = paint.getColor();
		int a = paint.getAlpha();
		paint.setColor(color);
		paint.setAlpha(alpha);
		canvas.drawRect(x, y, x + width, y + height, paint);
		paint.setColor(c);
		paint.setAlpha(a);
	}

	public void setFont(Font f) {
		Paint p = f.getPaint();
		// The first call copies the font's Paint; later calls take only its typeface and
		// underline, keeping color and size.
		if (this.paint != null) {
			this.paint.setTypeface(p.getTypeface());
			this.paint.setUnderlineText(p.isUnderlineText());
		} else {
			this.paint = new Paint(p);
		}
		font = f;
	}

	public void drawImage(Image img, int srcX, int srcY, int w, int h, int trans, int destX, int destY) {
		// trans: 0 untransformed, 1 mirrored and rotated by 180, 2 mirrored, 3 rotated by 180,
		// 5 rotated by 90 clockwise (the w x h region lands h wide and w high)
		if (trans != 0) {
			matrix.reset();
			// Pre translate inject another matrix before this to compose it
			matrix.preTranslate(destX - srcX, destY - srcY);
			// Each case maps the source region onto the destination; for mirroring (case 2) with
			// srcX 10, w 16 and destX 100, source x 10 lands at 116 and x 26 at 100.
			switch (trans) {
			case 1:
				matrix.preTranslate(0, srcY * 2 + h);
				matrix.preRotate(180);
				matrix.preScale(-1, 1);
				break;
			case 2:
				matrix.preTranslate(srcX * 2 + w, 0);
				matrix.preScale(-1, 1);
				break;
			case 3:
				matrix.preTranslate(srcX * 2 + w, srcY * 2 + h);
				matrix.preRotate(180);
				break;
			case 5:
				matrix.preTranslate(srcX + srcY + h, srcY - srcX);
				matrix.preRotate(90);
				int turnedWidth = h;
				h = w;
				w = turnedWidth;
				break;
			}
			canvas.save();
			// The whole bitmap is drawn through the matrix, so clipping to the destination
			// rectangle keeps only the region; save and restore stop this clip from affecting
			// later drawing.
			canvas.clipRect(destX, destY, destX + w, destY + h);
			canvas.drawBitmap(img.getBitmap(), matrix, null);
			canvas.restore();
		} else {
			srcRect.set(srcX, srcY, srcX + w, srcY + h);
			dstRect.set(destX, destY, destX + w, destY + h);
			canvas.drawBitmap(img.getBitmap(), srcRect, dstRect, null);
		}
	}

	public void drawChars(char[] data, int offset, int len, int x, int y) {
		String s = new String(data, offset, len);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setAntiAlias(true);
		paint.setTextSize(defaultTextSize);
		// drawText positions by baseline, so adding the text size treats y as the top: y 10
		// becomes baseline 26.
		canvas.drawText(s, x, y + defaultTextSize, paint);
	}

	public void drawRGB(int[] data, int scan, int x, int y, int cx, int cy, boolean alpha) {
		canvas.drawBitmap(data, 0, scan, x, y, cx, cy, alpha, null);
	}

	private int translateX, translateY;

	public int getTranslateX() {
		return translateX;
	}

	public int getTranslateY() {
		return translateY;
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		Paint p = new Paint(paint);
		p.setStyle(Paint.Style.FILL);
		canvas.drawArc(new RectF(x, y, x + w, y + h), startAngle, arcAngle, true, p);
	}

	public void drawRect(int x, int y, int width, int height) {
		Paint p = new Paint(paint);
		p.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + width, y + height, p);
	}

	public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		Paint p = new Paint(paint);
		p.setStyle(Paint.Style.STROKE);
		canvas.drawArc(new RectF(x, y, x + w, y + h), startAngle, arcAngle, true, p);
	}

	public void setClip(int x, int y, int width, int height) {
		x -= translateX;
		y -= translateY;
		canvas.clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
	}

}
