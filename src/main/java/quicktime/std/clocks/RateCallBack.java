package quicktime.std.clocks;

import quicktime.std.StdQTException;
import quicktime.util.QTUtils;

/**
 * Called back when the rate of the time base is set: flags 0 any change, else 4 lower than,
 * 8 greater than, 16 equal to the given rate, or their sum.
 */
public abstract class RateCallBack extends QTCallBack {
	public RateCallBack(TimeBase tb, float rate, int flags) throws StdQTException {
		super(tb, 2, flags, QTUtils.X2Fix(rate), 0);
	}
}
