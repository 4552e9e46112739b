package quicktime.std.movies;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.std.clocks.TimeRecord;
import quicktime.util.QTUtils;

/**
 * A MovieController plays a movie; each of its actions is given to the action filter first.
 */
public final class MovieController extends QTObject implements QuickTimeLib {
	private static Object linkage = QTNative.linkNativeMethods(MovieController.class);

	private MoviesDispatcher filter;

	public MovieController(Movie movie) throws StdQTException {
		super(newController(movie), movie);
	}

	private static int newController(Movie movie) throws StdQTException {
		int mc = NewMovieController(QTObject.ID(movie));
		if (mc == 0)
			throw new StdQTException(-50);
		return mc;
	}

	/**
	 * Sets the filter of the controller's actions; null removes it.
	 * @param doIdle true to give the filter the idle actions too
	 */
	public void setActionFilter(ActionFilter filter, boolean doIdle) {
		this.filter = (filter == null) ? null : new MoviesDispatcher(this, filter, doIdle);
		MCSetActionFilterWithRefCon(QTObject.ID(this), (this.filter == null) ? 0 : this.filter.ID(), 0);
	}

	public void idle() throws StdQTException {
		doAction(1, 0);
	}

	public void play(float rate) throws StdQTException {
		doAction(8, QTUtils.X2Fix(rate));
	}

	public void goToTime(TimeRecord time) throws StdQTException {
		StdQTException.checkError(MCDoActionWithData(QTObject.ID(this), (short) 12, time.getBytes()));
	}

	public void setVolume(float volume) throws StdQTException {
		doAction(14, QTUtils.X2ShortFix(volume));
	}

	public float getVolume() throws StdQTException {
		byte[] volume = new byte[2];
		StdQTException.checkError(MCDoActionWithData(QTObject.ID(this), (short) 15, volume));
		return QTUtils.ShortFix2X(ByteBuffer.wrap(volume).order(ByteOrder.nativeOrder()).getShort());
	}

	public void setLooping(boolean looping) throws StdQTException {
		doAction(21, looping ? 1 : 0);
	}

	public boolean getLooping() throws StdQTException {
		byte[] looping = new byte[1];
		StdQTException.checkError(MCDoActionWithData(QTObject.ID(this), (short) 22, looping));
		return looping[0] != 0;
	}

	private void doAction(int action, int params) throws StdQTException {
		StdQTException.checkError(MCDoAction(QTObject.ID(this), (short) action, params));
	}

	private static native int NewMovieController(int movie);

	private static native void MCSetActionFilterWithRefCon(int mc, int filter, int refCon);

	private static native short MCDoAction(int mc, short action, int params);

	/* the host hands the action a pointer to a copy of data, and copies it back */
	private static native short MCDoActionWithData(int mc, short action, byte[] data);
}
