/*
 * Checks the byte-order flips against ByteBuffer reads, and checks the fixed-point, unsigned-byte
 * and C-string conversions with worked values.
 */
package quicktime.util;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class QTUtilsTest {
	@Test
	public void endianFlipsTurnBigEndianIntoNativeAndBack() {
		// The same four bytes are read big-endian and in native order; on a big-endian machine
		// both reads are equal and the flips must return their input.
		int bigEndian = ByteBuffer.wrap(new byte[] { 1, 2, 3, 4 }).getInt();
		int nativeOrder = ByteBuffer.wrap(new byte[] { 1, 2, 3, 4 }).order(ByteOrder.nativeOrder()).getInt();
		assertEquals(nativeOrder, EndianOrder.flipBigEndianToNative32(bigEndian));
		assertEquals(bigEndian, EndianOrder.flipNativeToBigEndian32(nativeOrder));
		short big16 = ByteBuffer.wrap(new byte[] { 1, 2 }).getShort();
		short native16 = ByteBuffer.wrap(new byte[] { 1, 2 }).order(ByteOrder.nativeOrder()).getShort();
		assertEquals(native16, EndianOrder.flipBigEndianToNative16(big16));
		assertEquals(big16, EndianOrder.flipNativeToBigEndian16(native16));
	}

	@Test
	public void fixedPointConversions() {
		// 1.5 * 65536 = 98304 = 0x18000; -0.5 gives -32768; 0.5 * 256 = 128 = 0x80; -320 / 256 =
		// -1.25; byte -1 read unsigned is 255.
		assertEquals(0x00018000, QTUtils.X2Fix(1.5f));
		assertEquals(-0x00008000, QTUtils.X2Fix(-0.5f));
		assertEquals(1.5f, QTUtils.Fix2X(0x00018000), 0f);
		assertEquals((short) 0x0080, QTUtils.X2ShortFix(0.5f));
		assertEquals(-1.25f, QTUtils.ShortFix2X((short) -320), 0f);
		assertEquals(255, QTUtils.UByte2Int((byte) -1));
		// Reading starts at offset 1 and stops at the zero byte, so the trailing d is dropped.
		assertEquals("abc", QTUtils.CString2String(new byte[] { 'x', 'a', 'b', 'c', 0, 'd' }, 1));
	}
}
