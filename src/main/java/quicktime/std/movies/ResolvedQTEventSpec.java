package quicktime.std.movies;

import quicktime.QTObject;

/**
 * Wraps a host ResolvedQTEventSpec that the action filter is given.
 */
public final class ResolvedQTEventSpec extends QTObject {
	ResolvedQTEventSpec(int pointer, Object owner) {
		super(pointer, owner);
	}
}
