package quicktime.util;

import java.util.Vector;

/**
 * Describes which fields of a structure are flipped between big-endian and native order.
 */
public class EndianDescriptor {
	private final int flipType;
	private final Vector flipSpecs = new Vector();

	public EndianDescriptor(int flipType) {
		this.flipType = flipType;
	}

	public void addFlipSpec(EndianFlipSpec spec) {
		flipSpecs.addElement(spec);
	}
}
