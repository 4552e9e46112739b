package quicktime;

/**
 * A QTException is thrown when a QuickTime call returns an error code.
 */
public class QTException extends Exception {
	private final int errorCode;

	public QTException(int errorCode) {
		super("QuickTime error: " + errorCode);
		this.errorCode = errorCode;
	}

	/**
	 * Returns the QuickTime error code of this exception.
	 */
	public int errorCode() {
		return errorCode;
	}

	/**
	 * Throws a QTException when the error code is not noErr (0).
	 */
	public static void checkError(int error) throws QTException {
		if (error != 0)
			throw new QTException(error);
	}
}
