package quicktime.std.clocks;

import quicktime.std.StdQTException;

/**
 * Called back when the time base reaches a time: flags 1 moving forward, 2 backward, 3 either.
 */
public abstract class TimeCallBack extends QTCallBack {
	public TimeCallBack(TimeBase tb, int scale, int value, int flags) throws StdQTException {
		super(tb, 1, flags, value, scale);
	}
}
