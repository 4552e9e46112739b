package quicktime.jdirect;

/**
 * QTNative links the native methods of the QuickTime classes to the host library.
 */
public final class QTNative {
	/** Held while the host's global state (ports, dialogs) is used. */
	public static final Object globalsLock = new Object();

	private static Object linkage;

	private QTNative() {
	}

	/**
	 * Loads the host library QTJNative once and returns its token.
	 */
	public static synchronized Object linkNativeMethods(Class c) {
		if (linkage == null) {
			System.loadLibrary("QTJNative");
			linkage = new Object();
		}
		return linkage;
	}
}
