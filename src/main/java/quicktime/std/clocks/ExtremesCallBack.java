package quicktime.std.clocks;

import quicktime.std.StdQTException;

/**
 * Called back when the time base reaches its start (flags 1) or its stop time (flags 2).
 */
public abstract class ExtremesCallBack extends QTCallBack {
	public ExtremesCallBack(TimeBase tb, int flags) throws StdQTException {
		super(tb, 4, flags, 0, 0);
	}
}
