package quicktime.qd;

import quicktime.util.QTByteObject;

/**
 * A QDRect is a QuickDraw Rect: top, left, bottom and right as shorts.
 */
public final class QDRect extends QTByteObject {
	public static final int kNativeSize = 8;

	public QDRect() {
		super(kNativeSize);
	}

	public QDRect(int x, int y, int width, int height) {
		super(kNativeSize);
		setShortAt(0, (short) y);
		setShortAt(2, (short) x);
		setShortAt(4, (short) (y + height));
		setShortAt(6, (short) (x + width));
	}

	/**
	 * Returns the backing Rect; a copy into it changes this rect.
	 */
	public byte[] getRect() {
		return getBytes();
	}

	public int getX() {
		return getShortAt(2);
	}

	public int getY() {
		return getShortAt(0);
	}

	public int getWidth() {
		return getShortAt(6) - getShortAt(2);
	}

	public int getHeight() {
		return getShortAt(4) - getShortAt(0);
	}

	public String toString() {
		return getClass().getName() + "[x=" + getX() + ",y=" + getY() + ",width=" + getWidth() + ",height=" + getHeight() + "]";
	}
}
