/*
 * Wraps a host time base made on construction, and reads and sets its rate, time and stop time
 * through native calls keyed by the object's ID. Rates cross as fixed-point values through
 * QTUtils, and every setter turns a non-zero host result into a StdQTException.
 */
package quicktime.std.clocks;

import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.util.QTUtils;

/**
 * A TimeBase is a clock whose time runs at its rate, between 0 and its stop time.
 */
public final class TimeBase extends QTObject implements QuickTimeLib {
	/**
	 * Runs when the class is initialized, so the native methods are linked before the constructor
	 * calls NewTimeBase.
	 */
	private static Object linkage = QTNative.linkNativeMethods(TimeBase.class);

	public TimeBase() throws StdQTException {
		super(newTimeBase(), null);
	}

	private static int newTimeBase() throws StdQTException {
		int tb = NewTimeBase();
		// A zero ID from the host means no time base was made, reported as error -108.
		if (tb == 0)
			throw new StdQTException(-108);
		return tb;
	}

	public void setRate(float rate) throws StdQTException {
		StdQTException.checkError(SetTimeBaseRate(QTObject.ID(this), QTUtils.X2Fix(rate)));
	}

	public float getRate() {
		// The host answers with a fixed-point rate, which Fix2X turns back into a float.
		return QTUtils.Fix2X(GetTimeBaseRate(QTObject.ID(this)));
	}

	public void setTime(TimeRecord time) throws StdQTException {
		StdQTException.checkError(SetTimeBaseTime(QTObject.ID(this), time.getBytes()));
	}

	/**
	 * Returns the current time in the given scale.
	 */
	public int getTime(int scale) {
		// The value comes in units of scale: with scale 600, a time of 1.5 seconds returns 900.
		return GetTimeBaseTime(QTObject.ID(this), scale, 0);
	}

	public void setStopTime(TimeRecord stopTime) throws StdQTException {
		StdQTException.checkError(SetTimeBaseStopTime(QTObject.ID(this), stopTime.getBytes()));
	}

	private static native int NewTimeBase();

	private static native short SetTimeBaseRate(int tb, int rate);

	private static native int GetTimeBaseRate(int tb);

	private static native short SetTimeBaseTime(int tb, byte[] time);

	private static native int GetTimeBaseTime(int tb, int scale, int time);

	private static native short SetTimeBaseStopTime(int tb, byte[] stopTime);
}
