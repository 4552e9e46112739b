package quicktime.std.movies;

/**
 * Called when a movie has drawn.
 */
public interface MovieDrawingComplete {
	/**
	 * With flags 0, only a task call that draws reaches this.
	 */
	int execute(Movie movie);
}
