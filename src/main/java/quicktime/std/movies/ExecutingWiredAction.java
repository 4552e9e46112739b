package quicktime.std.movies;

/**
 * Called when a movie executes wired actions; the answer is the error of the execution.
 */
public interface ExecutingWiredAction {
	short execute(Movie movie, int flags, AtomContainer actions);
}
