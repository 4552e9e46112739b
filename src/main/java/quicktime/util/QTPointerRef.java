package quicktime.util;

import quicktime.QTObject;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;

/**
 * A QTPointerRef is a block of host memory.
 */
public class QTPointerRef extends QTObject implements PrimitivesLib {
	private static Object linkage = QTNative.linkNativeMethods(QTPointerRef.class);

	private final int size;

	/**
	 * Allocates a block of host memory.
	 * @param size the size of the block in bytes
	 * @param clear true to clear the block
	 */
	public QTPointerRef(int size, boolean clear) throws UtilException {
		super(allocate(size, clear), null);
		this.size = size;
	}

	private static int allocate(int size, boolean clear) throws UtilException {
		int pointer = NewPtr(size, clear);
		if (pointer == 0)
			throw new UtilException(-108);
		return pointer;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Copies the bytes of the block from offset into the array.
	 */
	public void copyToArray(int offset, byte[] dst, int dstOffset, int length) {
		if (offset < 0 || length < 0 || offset + length > size)
			throw new ArrayIndexOutOfBoundsException(offset + length);
		copyPointerToArray(QTObject.ID(this), offset, dst, dstOffset, length);
	}

	private static native int NewPtr(int size, boolean clear);

	private static native void copyPointerToArray(int pointer, int pointerOffset, byte[] array, int arrayOffset, int length);
}
