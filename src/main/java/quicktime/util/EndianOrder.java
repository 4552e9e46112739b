package quicktime.util;

import java.nio.ByteOrder;

/**
 * Flips values between big-endian order, QuickTime's order on disk, and the native order of this machine.
 */
public final class EndianOrder {
	private static final boolean bigEndian = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;

	private EndianOrder() {
	}

	public static short flipBigEndianToNative16(short value) {
		return bigEndian ? value : Short.reverseBytes(value);
	}

	public static int flipBigEndianToNative32(int value) {
		return bigEndian ? value : Integer.reverseBytes(value);
	}

	public static short flipNativeToBigEndian16(short value) {
		return flipBigEndianToNative16(value);
	}

	public static int flipNativeToBigEndian32(int value) {
		return flipBigEndianToNative32(value);
	}
}
