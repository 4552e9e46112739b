package quicktime.std.movies;

/**
 * Called when the pre-preroll of a movie completes.
 */
public interface MoviePrePreroll {
	void execute(Movie movie, int prerollErr);
}
