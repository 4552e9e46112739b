package quicktime.util;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A QTByteObject keeps a host structure in a Java byte array, its fields in native byte order.
 */
public class QTByteObject implements Serializable {
	private static final long serialVersionUID = 1L;

	protected byte[] bytes;

	protected QTByteObject(int size) {
		bytes = new byte[size];
	}

	/**
	 * Makes an object holding a copy of the data.
	 */
	protected QTByteObject(byte[] data) {
		bytes = (byte[]) data.clone();
	}

	/**
	 * Returns the backing array of the object.
	 */
	public byte[] getBytes() {
		return bytes;
	}

	public int getSize() {
		return bytes.length;
	}

	private ByteBuffer buffer() {
		return ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder());
	}

	protected int getIntAt(int offset) {
		return buffer().getInt(offset);
	}

	protected void setIntAt(int offset, int value) {
		buffer().putInt(offset, value);
	}

	protected short getShortAt(int offset) {
		return buffer().getShort(offset);
	}

	protected void setShortAt(int offset, short value) {
		buffer().putShort(offset, value);
	}

	protected byte getByteAt(int offset) {
		return bytes[offset];
	}

	protected void setByteAt(int offset, byte value) {
		bytes[offset] = value;
	}
}
