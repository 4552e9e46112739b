/*
 * Checks that a ScrpSTElement keeps each style field through its setters, through clone and
 * through Java serialization, and that a clone shares no state with its original.
 */
package quicktime.qd.text;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

import quicktime.qd.QDColor;

public class ScrpSTElementTest {
	private static ScrpSTElement style() {
		ScrpSTElement style = new ScrpSTElement();
		// 70000 is past 16 bits, 200 is past a signed byte and -3 is negative, so each value shows
		// that its field keeps its full range and sign.
		style.setStartChar(70000);
		style.setHeight(14);
		style.setAscent(11);
		style.setFont(22);
		style.setFace(200);
		style.setScriptSize(-3);
		style.setColor(new QDColor(1f, 0.5f, 0f));
		return style;
	}

	private static void assertStyle(ScrpSTElement style) {
		assertEquals(70000, style.getStartChar());
		assertEquals(14, style.getHeight());
		assertEquals(11, style.getAscent());
		assertEquals(22, style.getFont());
		assertEquals(200, style.getFace());
		assertEquals(-3, style.getScriptSize());
		QDColor color = style.getColor();
		assertEquals(1f, color.getRed(), 0.0001f);
		assertEquals(0.5f, color.getGreen(), 0.0001f);
		assertEquals(0f, color.getBlue(), 0.0001f);
	}

	@Test
	public void styleKeepsItsFieldsThroughCloneAndSerialization() throws Exception {
		ScrpSTElement style = style();
		assertStyle(style);
		assertTrue(style.toString().contains("startChar=70000"));
		assertTrue(style.toString().contains("getFace=200"));

		ScrpSTElement copy = (ScrpSTElement) style.clone();
		// Changing the original after cloning must leave the copy untouched; setColor(null) must
		// keep the original's color rather than clear it.
		style.setFont(1);
		style.setColor(null);
		assertStyle(copy);
		assertEquals(1f, style.getColor().getRed(), 0.0001f);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream os = new ObjectOutputStream(out);
		os.writeObject(copy);
		os.close();
		// The serialized copy must read back with every field, its color included.
		ScrpSTElement read = (ScrpSTElement) new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
		assertStyle(read);
	}
}
