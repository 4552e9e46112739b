package quicktime.util;

import quicktime.QTException;

/**
 * Thrown by the utility classes.
 */
public class UtilException extends QTException {
	public UtilException(int errorCode) {
		super(errorCode);
	}
}
