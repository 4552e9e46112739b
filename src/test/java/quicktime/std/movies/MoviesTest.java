/*
 * Drives a Movie's progress, pre-preroll, drawing-complete and wired-action procedures and a
 * MovieController's action filter. It checks the order and content of each callback and how each
 * answer changes the result of the call that made it.
 */
package quicktime.std.movies;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.std.StdQTException;
import quicktime.std.clocks.TimeRecord;

public class MoviesTest {
	@BeforeClass
	public static void open() throws Exception {
		QTSession.open();
	}

	@Test
	public void movieCallsItsProceduresBack() throws Exception {
		final Movie movie = new Movie();
		final List<String> heard = new ArrayList<String>();
		// Answers 0 only when handed this same movie, so a wrong movie argument would cancel the
		// load and change the list.
		movie.setProgressProc((m, message, operation, percent) -> {
			heard.add(message + ":" + percent);
			return (m == movie) ? 0 : 1;
		});
		movie.loadIntoRam(0, 600, 0);
		// Expected: an open message at 0, an update at each quarter, and a close at 1.0.
		assertEquals(Arrays.asList("0:0.0", "1:0.25", "1:0.5", "1:0.75", "1:1.0", "2:1.0"), heard);
		heard.clear();
		movie.setProgressProc((m, message, operation, percent) -> {
			heard.add(message + ":" + percent);
			// A non-zero answer at 0.5 makes loadIntoRam throw -128; the close message still
			// comes, reporting 0.5, and no later update does.
			return (percent >= 0.5f) ? 1 : 0;
		});
		try {
			movie.loadIntoRam(0, 600, 0);
			fail();
		} catch (StdQTException e) {
			assertEquals(-128, e.errorCode());
		}
		assertEquals(Arrays.asList("0:0.0", "1:0.25", "1:0.5", "2:0.5"), heard);

		final int[] prerolled = { -1 };
		// The procedure must have run, with error 0, by the time prePreroll returns.
		movie.prePreroll(0, 1f, (m, err) -> prerolled[0] = err);
		assertEquals(0, prerolled[0]);

		final int[] draws = new int[1];
		movie.setDrawingCompleteProc(0, m -> ++draws[0]);
		movie.task(0);
		movie.task(0); // unchanged: no drawing
		assertEquals(1, draws[0]);
		// With 1 as the first argument, the next task calls the procedure again, whereas with 0 an
		// unchanged movie drew nothing.
		movie.setDrawingCompleteProc(1, m -> ++draws[0]);
		movie.task(0);
		assertEquals(2, draws[0]);

		AtomContainer actions = new AtomContainer();
		final AtomContainer[] executed = new AtomContainer[1];
		movie.setExecuteWiredActionsProc((m, flags, container) -> {
			executed[0] = container;
			return (short) (flags == 0 ? 0 : -50);
		});
		movie.executeWiredActions(0, actions);
		// The container handed on must have the same native ID as the one given, even if it is
		// another wrapper.
		assertEquals(QTObject.ID(actions), QTObject.ID(executed[0]));
		// A non-zero answer from the procedure must surface as a StdQTException carrying that
		// code.
		try {
			movie.executeWiredActions(1, actions);
			fail();
		} catch (StdQTException e) {
			assertEquals(-50, e.errorCode());
		}
	}

	@Test
	public void controllerHandsEachActionToTheFilterFirst() throws Exception {
		MovieController mc = new MovieController(new Movie());
		final List<String> heard = new ArrayList<String>();
		final boolean[] handle = { false };
		ActionFilter filter = new ActionFilter() {
			public boolean execute(MovieController c, int action) {
				heard.add("" + action);
				return false;
			}
			public boolean execute(MovieController c, int action, float value) {
				heard.add(action + ":" + value);
				return handle[0];
			}
			public boolean execute(MovieController c, int action, TimeRecord time) {
				heard.add(action + ":" + time.getValue() + "/" + time.getScale());
				return false;
			}
			public boolean execute(MovieController c, int action, float[] volume) {
				volume[0] = 0.25f;
				return handle[0];
			}
			public boolean execute(MovieController c, int action, boolean looping) {
				return handle[0];
			}
			public boolean execute(MovieController c, int action, boolean[] looping) {
				looping[0] = false;
				return handle[0];
			}
		};
		// The expected list holds one "1" entry although idle runs twice, so exactly one of these
		// two idle calls may reach the filter.
		mc.setActionFilter(filter, false);
		mc.idle();
		mc.setActionFilter(filter, true);
		mc.idle();
		mc.play(1.5f);
		mc.setVolume(0.5f);
		mc.goToTime(new TimeRecord(600, 1200));
		// Each call must reach the filter in order; goToTime records value/scale, so TimeRecord
		// takes the scale first.
		assertEquals(Arrays.asList("1", "8:1.5", "14:0.5", "12:1200/600"), heard);

		mc.setLooping(true);
		// While the filter answers false, the values it writes into the arrays are ignored and the
		// controller's own volume and looping are read.
		assertEquals(0.5f, mc.getVolume(), 0f);
		assertTrue(mc.getLooping());
		handle[0] = true; // the filter's answers, the controller's state unchanged
		mc.setVolume(0.75f);
		mc.setLooping(false);
		assertEquals(0.25f, mc.getVolume(), 0f);
		assertFalse(mc.getLooping());
		handle[0] = false;
		// setVolume(0.75) and setLooping(false) were taken by the filter, so the controller still
		// holds 0.5 and true.
		assertEquals(0.5f, mc.getVolume(), 0f);
		assertTrue(mc.getLooping());
	}
}
