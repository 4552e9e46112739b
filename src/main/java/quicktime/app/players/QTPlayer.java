package quicktime.app.players;

import quicktime.app.display.QTDrawable;

/** A QTDrawable that plays QuickTime media. */
public interface QTPlayer extends QTDrawable {
}
