package quicktime.qd;

/**
 * A QDGraphics is a graphics world that a client draws into.
 */
public final class QDGraphics {
	/** The world that clients draw into while they have no visible one. */
	public static final QDGraphics scratch = new QDGraphics(new QDRect());

	private final QDRect bounds;
	private Region clip;

	QDGraphics(QDRect bounds) {
		this.bounds = bounds;
		clip = new Region(bounds);
	}

	public Region getClip() {
		return clip;
	}

	/**
	 * Clips to the whole of the world.
	 */
	public void clipRect() {
		clip = new Region(bounds);
	}

	public void setClip(Region region) {
		clip = region;
	}
}
