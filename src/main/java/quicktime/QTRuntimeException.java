package quicktime;

/**
 * A QTRuntimeException wraps a QTException, or reports a problem, where a method cannot throw a checked exception.
 */
public class QTRuntimeException extends RuntimeException {
	public QTRuntimeException(QTException cause) {
		super(cause);
	}

	public QTRuntimeException(String message) {
		super(message);
	}

	/**
	 * No handler can be registered, so the exception is thrown.
	 * @param e the exception
	 * @param source the object on which the method failed
	 * @param method the name of the method that failed
	 */
	public static void handleOrThrow(QTRuntimeException e, Object source, String method) {
		throw e;
	}
}
