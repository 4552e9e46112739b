package quicktime;

import java.util.Vector;

import quicktime.jdirect.QTNative;

/**
 * QTSession opens and closes the session with the QuickTime host. It must be open before QuickTime is used.
 */
public final class QTSession {
	private static boolean initialized = false;
	private static final Object terminationLock = new Object();
	private static final Vector activeCanvases = new Vector();

	private QTSession() {
	}

	/**
	 * Opens the session with the QuickTime host.
	 */
	public static void open() throws QTException {
		synchronized (terminationLock) {
			if (initialized)
				return;
			QTNative.linkNativeMethods(QTSession.class);
			QTException.checkError(EnterMovies());
			initialized = true;
		}
	}

	/**
	 * Closes the session; the host stops calling back.
	 */
	public static void close() {
		synchronized (terminationLock) {
			if (!initialized)
				return;
			initialized = false;
			ExitMovies();
		}
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * Tells whether this is the given OS: 1 classic Mac OS, 2 Windows, 4 Mac OS X.
	 */
	public static boolean isCurrentOS(int os) {
		String name = System.getProperty("os.name", "");
		if (name.startsWith("Windows"))
			return os == 2;
		if (name.startsWith("Mac OS X"))
			return os == 4;
		if (name.startsWith("Mac OS"))
			return os == 1;
		return false;
	}

	/**
	 * Returns the version of Java, major version in the high word: 0x00010001 for Java 1.1.
	 */
	public static int getJavaVersion() {
		String[] version = System.getProperty("java.specification.version", "1.1").split("\\.");
		int minor = (version.length > 1) ? Integer.parseInt(version[1]) : 0;
		return (Integer.parseInt(version[0]) << 16) | minor;
	}

	/**
	 * The lock that is held while the session closes.
	 */
	public static Object terminationLock() {
		return terminationLock;
	}

	public static void addActiveCanvas(Object canvas) {
		activeCanvases.addElement(canvas);
	}

	public static void removeActiveCanvas(Object canvas) {
		activeCanvases.removeElement(canvas);
	}

	private static native short EnterMovies();

	private static native void ExitMovies();
}
