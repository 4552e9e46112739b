package quicktime.std.clocks;

import quicktime.std.StdQTException;

/**
 * Called back when the time of the time base is set.
 */
public abstract class TimeJumpCallBack extends QTCallBack {
	public TimeJumpCallBack(TimeBase tb) throws StdQTException {
		super(tb, 3, 0, 0, 0);
	}
}
