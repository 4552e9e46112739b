package quicktime.qd;

/**
 * A Region is the clip of a graphics world: here the rect it covers.
 */
public final class Region {
	private final QDRect bounds;

	public Region(QDRect bounds) {
		this.bounds = bounds;
	}
}
