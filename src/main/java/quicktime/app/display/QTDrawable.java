package quicktime.app.display;

import quicktime.QTException;
import quicktime.qd.QDGraphics;

/**
 * A QTDrawable is a Drawable that draws into a QuickTime graphics world.
 */
public interface QTDrawable extends Drawable {
	QDGraphics getGWorld() throws QTException;

	void setGWorld(QDGraphics gWorld) throws QTException;
}
