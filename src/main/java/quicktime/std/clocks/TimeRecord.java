package quicktime.std.clocks;

import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.util.QTByteObject;

/**
 * A TimeRecord is a time value in a time scale: value (hi, lo), scale and base.
 */
public class TimeRecord extends QTByteObject implements PrimitivesLib {
	private static Object linkage = QTNative.linkNativeMethods(TimeRecord.class);

	public static final int kNativeSize = 16;

	/**
	 * @param scale units per second
	 * @param value the time in those units
	 */
	public TimeRecord(int scale, long value) {
		super(kNativeSize);
		setIntAt(0, (int) (value >> 32));
		setIntAt(4, (int) value);
		setIntAt(8, scale);
	}

	/**
	 * Reads a time record from host memory.
	 */
	protected TimeRecord(int pointer, Object owner) {
		super(kNativeSize);
		copyPointerToArray(pointer, 0, bytes, 0, kNativeSize);
	}

	public long getValue() {
		return ((long) getIntAt(0) << 32) | (getIntAt(4) & 0xFFFFFFFFL);
	}

	public int getScale() {
		return getIntAt(8);
	}

	private static native void copyPointerToArray(int pointer, int pointerOffset, byte[] array, int arrayOffset, int length);
}
