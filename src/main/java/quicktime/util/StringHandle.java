package quicktime.util;

import quicktime.QTObject;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;

/**
 * A StringHandle is a host handle holding a C string (kind 1) or a Pascal string (kind 2).
 */
public class StringHandle extends QTObject implements PrimitivesLib {
	private static Object linkage = QTNative.linkNativeMethods(StringHandle.class);

	private final int kind;

	protected StringHandle(int handle, Object owner, int kind) {
		super(handle, owner);
		this.kind = kind;
	}

	/**
	 * Returns the string the handle holds.
	 */
	public String getString() {
		int handle = QTObject.ID(this);
		byte[] data = new byte[getIntFromPointer(handle, 4)];
		copyPointerToArray(getIntFromPointer(handle, 0), 0, data, 0, data.length);
		if (kind == 2)
			return new String(data, 1, Math.min(data.length - 1, data[0] & 0xFF));
		return QTUtils.CString2String(data, 0);
	}

	private static native int getIntFromPointer(int pointer, int offset);

	private static native void copyPointerToArray(int pointer, int pointerOffset, byte[] array, int arrayOffset, int length);
}
