/*
 * Makes a streaming presentation from SDP text through native calls, then drives it with preroll,
 * start and stop. fromSDP wraps the notification procedure in a StreamDispatcher, passes its ID to
 * the host, and makes that dispatcher the new object's owner. Each control method passes the
 * presentation's ID and hands the returned error code to QTException.checkError.
 */
package quicktime.streaming;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QTStreamingLib;

/**
 * A Presentation is a streaming presentation; the host notifies its StreamNotifyProc.
 */
public final class Presentation extends QTObject implements QTStreamingLib {
	private static Object linkage = QTNative.linkNativeMethods(Presentation.class);

	private StreamDispatcher dispatcher;

	public Presentation(int presentation, Object owner) {
		super(presentation, owner);
	}

	/**
	 * Makes a presentation of an SDP description.
	 * @param sdp the SDP text
	 * @param proc the procedure the host notifies
	 */
	public static Presentation fromSDP(String sdp, StreamNotifyProc proc) throws QTException {
		StreamDispatcher dispatcher = new StreamDispatcher(proc);
		// One-element array that the native call fills with the new presentation's pointer.
		int[] presentation = new int[1];
		QTException.checkError(QTSNewPresentationFromSDP(sdp, dispatcher.ID(), presentation));
		Presentation p = new Presentation(presentation[0], dispatcher);
		// The presentation also keeps its dispatcher in a field.
		p.dispatcher = dispatcher;
		return p;
	}

	public void preroll() throws QTException {
		// The rate 0x00010000 is 1.0 in 16.16 fixed point, since 65536 / 65536 = 1.
		QTException.checkError(QTSPresPreroll(QTObject.ID(this), 0, 0, 0x00010000, 0));
	}

	public void start() throws QTException {
		QTException.checkError(QTSPresStart(QTObject.ID(this), 0, 0));
	}

	public void stop() throws QTException {
		QTException.checkError(QTSPresStop(QTObject.ID(this), 0, 0));
	}

	private static native short QTSNewPresentationFromSDP(String sdp, int notificationProc, int[] presentation);

	private static native short QTSPresPreroll(int presentation, int stream, int timeValue, int rate, int flags);

	private static native short QTSPresStart(int presentation, int stream, int flags);

	private static native short QTSPresStop(int presentation, int stream, int flags);
}
