package quicktime.std.clocks;

import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;

/**
 * A QTCallBack is called back by its time base, once per callMeWhen, when its condition holds.
 * Its execute method runs in a thread of its own.
 */
public abstract class QTCallBack extends QTObject implements QuickTimeLib {
	private static Object linkage = QTNative.linkNativeMethods(QTCallBack.class);

	/** The time of the time base, in milliseconds, when the callback was called. */
	protected int timeWhenCalledMsecs;
	/** The rate of the time base when the callback was called. */
	protected float rateWhenCalled;
	CBRunner upp;

	private final int flags, param2, param3;

	/**
	 * @param tb the time base
	 * @param callBackType time (1), rate (2), time jump (3) or extremes (4)
	 * @param flags the flags of the condition
	 * @param param2 the second parameter of the condition
	 * @param param3 the third parameter of the condition
	 */
	QTCallBack(TimeBase tb, int callBackType, int flags, int param2, int param3) throws StdQTException {
		super(newCallBack(tb, callBackType), tb);
		this.flags = flags;
		this.param2 = param2;
		this.param3 = param3;
	}

	private static int newCallBack(TimeBase tb, int callBackType) throws StdQTException {
		int cb = NewCallBack(QTObject.ID(tb), (short) callBackType);
		if (cb == 0)
			throw new StdQTException(-50);
		return cb;
	}

	/**
	 * Called when the callback's condition holds.
	 */
	public abstract void execute();

	/**
	 * Asks the time base to call back once when the condition holds.
	 */
	public final synchronized void callMeWhen() throws StdQTException {
		if (upp == null)
			upp = new CBRunner(this);
		StdQTException.checkError(CallMeWhen(QTObject.ID(this), upp.getClosure(), 0, flags, param2, param3));
	}

	/**
	 * Cancels the callback and ends its thread.
	 */
	public final synchronized void cancelAndCleanup() {
		CancelCallBack(QTObject.ID(this));
		if (upp != null)
			upp.cleanup();
		upp = null;
	}

	private static native int NewCallBack(int tb, short callBackType);

	private static native short CallMeWhen(int cb, int callBackProc, int refCon, int flags, int param2, int param3);

	private static native short CancelCallBack(int cb);
}
