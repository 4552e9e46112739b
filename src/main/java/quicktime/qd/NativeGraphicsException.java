package quicktime.qd;

import quicktime.QTException;

/**
 * Thrown when a native graphics context cannot be had.
 */
public class NativeGraphicsException extends QTException {
	public NativeGraphicsException(int errorCode) {
		super(errorCode);
	}
}
