package quicktime.std.movies;

import quicktime.QTObject;

/**
 * An Atom is an atom of an atom container.
 */
public final class Atom extends QTObject {
	public Atom(int atom) {
		super(atom, null);
	}
}
