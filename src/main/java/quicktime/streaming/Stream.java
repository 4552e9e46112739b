package quicktime.streaming;

import quicktime.QTObject;

/**
 * A Stream is a stream of a streaming presentation.
 */
public final class Stream extends QTObject {
	public Stream(int stream, Object owner) {
		super(stream, owner);
	}
}
