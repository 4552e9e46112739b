package quicktime.std;

import quicktime.QTException;

/**
 * Thrown when a call of the Movie Toolbox fails.
 */
public class StdQTException extends QTException {
	public StdQTException(int errorCode) {
		super(errorCode);
	}

	/**
	 * Throws a StdQTException when the error code is not noErr (0).
	 */
	public static void checkError(int error) throws StdQTException {
		if (error != 0)
			throw new StdQTException(error);
	}
}
