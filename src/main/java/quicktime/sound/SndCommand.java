package quicktime.sound;

import quicktime.util.QTByteObject;

/**
 * A SndCommand is a command for a sound channel: cmd, param1 and param2.
 */
public final class SndCommand extends QTByteObject {
	public static final int kNativeSize = 8;

	public SndCommand(int cmd, int param1, int param2) {
		super(kNativeSize);
		setShortAt(0, (short) cmd);
		setShortAt(2, (short) param1);
		setIntAt(4, param2);
	}
}
