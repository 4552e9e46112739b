package quicktime.std.movies;

import quicktime.QTObject;

/**
 * Wraps a host QTGetExternalMovieRecord that the action filter is given.
 */
public final class QTGetExternalMovieRecord extends QTObject {
	QTGetExternalMovieRecord(int pointer, Object owner) {
		super(pointer, owner);
	}
}
