package quicktime.util;

/**
 * Conversions between QuickTime's and Java's types, and memory housekeeping.
 */
public final class QTUtils {
	private QTUtils() {
	}

	/**
	 * Reclaims memory when the VM is short of it.
	 */
	public static void checkFreeMemory() throws UtilException {
		Runtime rt = Runtime.getRuntime();
		long free = rt.maxMemory() - rt.totalMemory() + rt.freeMemory();
		if (free < rt.maxMemory() / 10)
			reclaimMemory();
	}

	public static void reclaimMemory() {
		System.gc();
		System.runFinalization();
	}

	/**
	 * Makes a String of the zero-terminated characters from offset.
	 */
	public static String CString2String(byte[] cString, int offset) {
		int end = offset;
		while (end < cString.length && cString[end] != 0)
			end++;
		return new String(cString, offset, end - offset);
	}

	/** Converts a 16.16 fixed point number to a float. */
	public static float Fix2X(int fixed) {
		return fixed / 65536.0f;
	}

	/** Converts a float to a 16.16 fixed point number. */
	public static int X2Fix(float x) {
		return Math.round(x * 65536.0f);
	}

	/** Converts an 8.8 fixed point number to a float. */
	public static float ShortFix2X(short fixed) {
		return fixed / 256.0f;
	}

	/** Converts a float to an 8.8 fixed point number. */
	public static short X2ShortFix(float x) {
		return (short) Math.round(x * 256.0f);
	}

	/** Reads a byte as unsigned. */
	public static int UByte2Int(byte b) {
		return b & 0xFF;
	}
}
