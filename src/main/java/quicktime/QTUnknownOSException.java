package quicktime;

/**
 * Thrown when a call is made that the current operating system does not support.
 */
public class QTUnknownOSException extends QTException {
	public QTUnknownOSException(int errorCode) {
		super(errorCode);
	}
}
