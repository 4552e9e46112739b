package quicktime.std.movies;

import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.util.QTUtils;

/**
 * A Movie of the Movie Toolbox, with the procedures it calls back.
 */
public final class Movie extends QTObject implements QuickTimeLib {
	private static Object linkage = QTNative.linkNativeMethods(Movie.class);

	private MoviesDispatcher progress, prePreroll, drawingComplete, wiredActions;

	/**
	 * Makes a new, empty movie.
	 */
	public Movie() throws StdQTException {
		super(newMovie(), null);
	}

	private static int newMovie() throws StdQTException {
		int movie = NewMovie(0);
		if (movie == 0)
			throw new StdQTException(-108);
		return movie;
	}

	/**
	 * Sets the procedure that reports the progress of long operations; null removes it.
	 */
	public void setProgressProc(MovieProgress mp) {
		progress = (mp == null) ? null : new MoviesDispatcher(this, mp);
		SetMovieProgressProc(QTObject.ID(this), (progress == null) ? 0 : progress.ID(), 0);
	}

	/**
	 * Loads a part of the movie into memory, reporting the progress.
	 * @exception StdQTException -128 when the progress procedure cancels
	 */
	public void loadIntoRam(int time, int duration, int flags) throws StdQTException {
		StdQTException.checkError(LoadMovieIntoRam(QTObject.ID(this), time, duration, flags));
	}

	/**
	 * Starts the pre-preroll of the movie; proc is called when it completes.
	 */
	public void prePreroll(int time, float rate, MoviePrePreroll proc) throws StdQTException {
		prePreroll = new MoviesDispatcher(this, proc);
		StdQTException.checkError(PrePrerollMovie(QTObject.ID(this), time, QTUtils.X2Fix(rate), prePreroll.ID(), 0));
	}

	/**
	 * Sets the procedure called when the movie has drawn: flags 0 when it changed, 1 always.
	 */
	public void setDrawingCompleteProc(int flags, MovieDrawingComplete proc) {
		drawingComplete = (proc == null) ? null : new MoviesDispatcher(this, proc);
		SetMovieDrawingCompleteProc(QTObject.ID(this), flags, (drawingComplete == null) ? 0 : drawingComplete.ID(), 0);
	}

	/**
	 * Gives the movie time to do its work, drawing among it.
	 */
	public void task(int maxMilliSecToUse) throws StdQTException {
		StdQTException.checkError(MoviesTask(QTObject.ID(this), maxMilliSecToUse));
	}

	/**
	 * Sets the procedure called when the movie executes wired actions.
	 */
	public void setExecuteWiredActionsProc(ExecutingWiredAction wa) {
		wiredActions = (wa == null) ? null : new MoviesDispatcher(this, wa);
		SetMovieExecuteWiredActionsProc(QTObject.ID(this), (wiredActions == null) ? 0 : wiredActions.ID(), 0);
	}

	/**
	 * Executes the wired actions of the container.
	 */
	public void executeWiredActions(int flags, AtomContainer actions) throws StdQTException {
		StdQTException.checkError(MovieExecuteWiredActions(QTObject.ID(this), flags, QTObject.ID(actions)));
	}

	private static native int NewMovie(int flags);

	private static native void SetMovieProgressProc(int movie, int proc, int refCon);

	private static native short LoadMovieIntoRam(int movie, int time, int duration, int flags);

	private static native short PrePrerollMovie(int movie, int time, int rate, int proc, int refCon);

	private static native void SetMovieDrawingCompleteProc(int movie, int flags, int proc, int refCon);

	private static native short MoviesTask(int movie, int maxMilliSecToUse);

	private static native void SetMovieExecuteWiredActionsProc(int movie, int proc, int refCon);

	private static native short MovieExecuteWiredActions(int movie, int flags, int actions);
}
