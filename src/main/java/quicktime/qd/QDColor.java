package quicktime.qd;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A QDColor is a colour with red, green and blue components from 0 to 1.
 */
public final class QDColor {
	private final float red, green, blue;

	public QDColor(float red, float green, float blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public float getRed() {
		return red;
	}

	public float getGreen() {
		return green;
	}

	public float getBlue() {
		return blue;
	}

	/**
	 * Returns the colour as a QuickDraw RGBColor: three unsigned shorts in native order.
	 */
	public byte[] getRGBColor() {
		ByteBuffer rgb = ByteBuffer.allocate(6).order(ByteOrder.nativeOrder());
		rgb.putShort((short) Math.round(red * 65535)).putShort((short) Math.round(green * 65535)).putShort((short) Math.round(blue * 65535));
		return rgb.array();
	}

	/**
	 * Makes a colour of an RGBColor.
	 * @param rgbColor the RGBColor
	 * @param size the size of the RGBColor in bytes
	 */
	public static QDColor fromArray(byte[] rgbColor, int size) {
		ByteBuffer rgb = ByteBuffer.wrap(rgbColor, 0, size).order(ByteOrder.nativeOrder());
		return new QDColor((rgb.getShort() & 0xFFFF) / 65535f, (rgb.getShort() & 0xFFFF) / 65535f, (rgb.getShort() & 0xFFFF) / 65535f);
	}

	public String toString() {
		return getClass().getName() + "[red=" + red + ",green=" + green + ",blue=" + blue + "]";
	}
}
