package quicktime.std.movies;

/**
 * Reports the progress of a long operation on a movie; a non-zero answer cancels it.
 */
public interface MovieProgress {
	/**
	 * @param movie the movie
	 * @param message open (0), update percent (1) or close (2)
	 * @param whatOperation the operation
	 * @param percentDone the part done, from 0 to 1
	 */
	int execute(Movie movie, int message, int whatOperation, float percentDone);
}
