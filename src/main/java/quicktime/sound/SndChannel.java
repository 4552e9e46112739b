package quicktime.sound;

import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;

/**
 * A SndChannel is a sound output channel that carries out sound commands.
 */
public final class SndChannel extends QTObject implements QuickTimeLib {
	private static Object linkage = QTNative.linkNativeMethods(SndChannel.class);

	private SoundRunner runner;

	/**
	 * Makes a channel whose callBackCmd calls back the callback.
	 */
	public SndChannel(SoundCallBack callback) throws SoundException {
		this(new SoundRunner(callback));
	}

	private SndChannel(SoundRunner runner) throws SoundException {
		super(newChannel(runner.getClosure()), runner);
		this.runner = runner;
		runner.setSndChannel(this);
	}

	private static int newChannel(int userRoutine) throws SoundException {
		int[] chan = new int[1];
		SoundException.checkError(SndNewChannel(chan, (short) 0, 0, userRoutine));
		return chan[0];
	}

	/**
	 * Sends a command to the channel.
	 * @param cmd the command
	 * @param noWait true to return at once when the channel's queue is full
	 */
	public void doCommand(SndCommand cmd, boolean noWait) throws SoundException {
		SoundException.checkError(SndDoCommand(QTObject.ID(this), cmd.getBytes(), (byte) (noWait ? 1 : 0)));
	}

	/**
	 * Disposes of the channel and cleans up its callback.
	 */
	public void disposeQTObject() throws SoundException {
		if (runner == null)
			return;
		runner.cleanup();
		runner = null;
		SoundException.checkError(SndDisposeChannel(QTObject.ID(this), (byte) 1));
	}

	private static native short SndNewChannel(int[] chan, short synth, int init, int userRoutine);

	private static native short SndDoCommand(int chan, byte[] cmd, byte noWait);

	private static native short SndDisposeChannel(int chan, byte quietNow);
}
