package quicktime.std.movies;

import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;

/**
 * An AtomContainer is a host container of atoms.
 */
public final class AtomContainer extends QTObject implements QuickTimeLib {
	private static Object linkage = QTNative.linkNativeMethods(AtomContainer.class);

	/**
	 * Makes a new, empty container.
	 */
	public AtomContainer() throws StdQTException {
		super(newContainer(), null);
	}

	/**
	 * Wraps a host container.
	 * @param container the host's container
	 * @param owner the object that keeps it
	 * @param disposeWhenDone true when this object owns the container
	 */
	public AtomContainer(int container, Object owner, boolean disposeWhenDone) {
		super(container, owner);
	}

	private static int newContainer() throws StdQTException {
		int[] container = new int[1];
		StdQTException.checkError(QTNewAtomContainer(container));
		return container[0];
	}

	private static native short QTNewAtomContainer(int[] container);
}
