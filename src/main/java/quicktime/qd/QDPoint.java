package quicktime.qd;

/**
 * A QDPoint is a QuickDraw point.
 */
public final class QDPoint {
	private final int x, y;

	public QDPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
