package quicktime.app.display;

import quicktime.QTException;
import quicktime.qd.QDRect;
import quicktime.qd.Region;

/**
 * A Drawable is a client that a QTCanvas displays.
 */
public interface Drawable {
	void setDisplayBounds(QDRect bounds) throws QTException;

	QDRect getDisplayBounds() throws QTException;

	void redraw(Region invalidRgn) throws QTException;

	/** Tells the client it was added to a canvas. */
	void addedTo(Object interest);

	/** Tells the client it was removed from a canvas. */
	void removedFrom(Object interest);
}
