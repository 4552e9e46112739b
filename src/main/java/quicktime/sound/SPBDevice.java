package quicktime.sound;

import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;

/**
 * An SPBDevice is an open sound input device.
 */
public final class SPBDevice extends QTObject implements QuickTimeLib {
	private static Object linkage = QTNative.linkNativeMethods(SPBDevice.class);

	/**
	 * Opens the sound input device.
	 * @param deviceName the name of the device, null for the default device
	 * @param permission read (0) or write (1) permission
	 * @exception SoundException if the device cannot be opened
	 */
	public SPBDevice(String deviceName, int permission) throws SoundException {
		super(open(deviceName, permission), null);
	}

	private static int open(String deviceName, int permission) throws SoundException {
		int[] refNum = new int[1];
		SoundException.checkError(SPBOpenDevice(deviceName, (short) permission, refNum));
		return refNum[0];
	}

	private static native short SPBOpenDevice(String deviceName, short permission, int[] refNum);
}
