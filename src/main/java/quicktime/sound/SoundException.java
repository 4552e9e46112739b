package quicktime.sound;

import quicktime.QTException;

/**
 * Thrown when a call of the Sound Manager fails.
 */
public class SoundException extends QTException {
	public SoundException(int errorCode) {
		super(errorCode);
	}

	/**
	 * Throws a SoundException when the error code is not noErr (0).
	 */
	public static void checkError(int error) throws SoundException {
		if (error != 0)
			throw new SoundException(error);
	}
}
