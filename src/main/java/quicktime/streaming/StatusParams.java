/*
 * Copies a status notification's parameters out of host memory once, at construction, into final
 * fields. The status is the int at offset 0, and the string comes from a zero-terminated byte
 * string whose pointer sits at offset 4.
 */
package quicktime.streaming;

import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;

/**
 * The parameters of a status notification: the status and its string.
 */
public final class StatusParams implements PrimitivesLib {
	private static Object linkage = QTNative.linkNativeMethods(StatusParams.class);

	private final int status;
	private final String statusString;

	/**
	 * Reads the parameters from host memory.
	 */
	public StatusParams(int params, Object owner) {
		status = getIntFromPointer(params, 0);
		int string = getIntFromPointer(params, 4);
		int length = 0;
		// Counts bytes up to the terminating zero; a zero pointer leaves length 0 and gives an
		// empty string.
		while (string != 0 && getByteFromPointer(string, length) != 0)
			length++;
		byte[] bytes = new byte[length];
		copyPointerToArray(string, 0, bytes, 0, length);
		// Decodes with the platform's default charset.
		statusString = new String(bytes);
	}

	public int getStatus() {
		return status;
	}

	public String getStatusString() {
		return statusString;
	}

	private static native int getIntFromPointer(int pointer, int offset);

	private static native byte getByteFromPointer(int pointer, int offset);

	private static native void copyPointerToArray(int pointer, int pointerOffset, byte[] array, int arrayOffset, int length);
}
