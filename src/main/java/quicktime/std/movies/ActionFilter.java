package quicktime.std.movies;

import quicktime.qd.QDPoint;
import quicktime.qd.QDRect;
import quicktime.std.clocks.TimeRecord;
import quicktime.util.StringHandle;

/**
 * An ActionFilter is given each action of a movie controller before the controller does it.
 * Override the execute method of the action's parameter; return true when the action is handled,
 * false to let the controller do it.
 */
public class ActionFilter {
	public boolean execute(MovieController mc, int action) {
		return false;
	}

	public boolean execute(MovieController mc, int action, float value) {
		return false;
	}

	public boolean execute(MovieController mc, int action, float[] value) {
		return false;
	}

	public boolean execute(MovieController mc, int action, int value) {
		return false;
	}

	public boolean execute(MovieController mc, int action, int[] value) {
		return false;
	}

	public boolean execute(MovieController mc, int action, boolean value) {
		return false;
	}

	public boolean execute(MovieController mc, int action, boolean[] value) {
		return false;
	}

	public boolean execute(MovieController mc, int action, TimeRecord time) {
		return false;
	}

	public boolean execute(MovieController mc, QDRect rect) {
		return false;
	}

	public boolean execute(MovieController mc, int action, StringHandle string) {
		return false;
	}

	public boolean execute(MovieController mc, int action, int value, StringHandle string) {
		return false;
	}

	public boolean execute(MovieController mc, int action, ResolvedQTEventSpec event) {
		return false;
	}

	public boolean execute(MovieController mc, int action, QDPoint where) {
		return false;
	}

	public boolean execute(MovieController mc, int action, QTGetExternalMovieRecord record) {
		return false;
	}

	public boolean execute(MovieController mc, int action, TimeRecord time, String name) {
		return false;
	}

	public boolean execute(MovieController mc, int action, AtomContainer container, Atom atom) {
		return false;
	}
}
