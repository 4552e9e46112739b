/*
 * Drives a QTCanvas inside real AWT frames and checks how it sizes and places its client under
 * each resize flag, within minimum and maximum sizes, and how it reports those changes to
 * listeners. A Client records the bounds the canvas hands it and counts its redraw, add and remove
 * calls, so each test can read back what the canvas did. The last test makes the client's
 * setGWorld throw, then checks that the canvas drops the client both when the client is set and
 * when the canvas is removed from its frame.
 */
package quicktime.app.display;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import org.junit.Test;

import quicktime.QTException;
import quicktime.QTRuntimeException;
import quicktime.QTSession;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.qd.Region;

public class QTCanvasTest {
	/* a client 200 by 100 that remembers what the canvas tells it */
	static class Client implements Drawable {
		volatile QDRect bounds = new QDRect(0, 0, 200, 100);
		volatile int redraws, added, removed;

		public void setDisplayBounds(QDRect bounds) { this.bounds = bounds; }
		public QDRect getDisplayBounds() { return bounds; }
		public void redraw(Region invalidRgn) { redraws++; }
		public void addedTo(Object interest) { added++; }
		public void removedFrom(Object interest) { removed++; }
	}

	/* a client drawing into a graphics world, which it fails to change while told to */
	static class WorldClient extends Client implements QTDrawable {
		QDGraphics world;
		boolean fails;

		public QDGraphics getGWorld() { return world; }
		public void setGWorld(QDGraphics world) throws QTException {
			if (fails)
				throw new QTException(-50);
			this.world = world;
		}
	}

	/**
	 * Polls the condition up to 100 times, 50 ms apart, which is about five seconds, then asserts
	 * it once more, so a condition that is still false fails with the given message.
	 */
	private static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++)
			Thread.sleep(50);
		assertTrue(what, condition.call());
	}

	/**
	 * Adds the frame's insets, so the content area, and with it the canvas, gets exactly width by
	 * height.
	 */
	private static void resizeContent(Frame frame, int width, int height) {
		Insets in = frame.getInsets();
		frame.setSize(width + in.left + in.right, height + in.top + in.bottom);
	}

	@Test
	public void clientFollowsTheFrameByTheResizeFlag() throws Exception {
		final Client client = new Client();
		// An alignment of 0.5, 0.5 centres the scaled client in any slack space left by the aspect
		// resize.
		final QTCanvas canvas = new QTCanvas(QTCanvas.kAspectResize, 0.5f, 0.5f);
		final int[] resized = new int[1], moved = new int[1];
		canvas.addQTClientListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) { resized[0]++; }
			public void componentMoved(ComponentEvent e) { moved[0]++; }
		});
		canvas.setClient(client, true);
		Frame frame = new Frame("QTCanvasTest");
		try {
			frame.add(canvas);
			frame.pack();
			frame.setVisible(true);
			// By now the client must have heard exactly one addedTo, after setClient and after
			// showing the frame.
			assertEquals(1, client.added);
			resizeContent(frame, 400, 400);
			// aspect: 200x100 in 400x400 is 400x200, centred by the alignment
			waitFor("aspect bounds " + client.bounds, () -> client.bounds.getWidth() == 400 && client.bounds.getHeight() == 200 && client.bounds.getY() == frame.getInsets().top + 100);
			// The resize has to reach the listener added above as at least one resize and one move
			// event, and the client must have been redrawn.
			waitFor("listener heard", () -> resized[0] > 0 && moved[0] > 0);
			assertTrue(client.redraws > 0);

			canvas.setResizeFlag(QTCanvas.kIntegralResize);
			resizeContent(frame, 650, 340);
			// integral: the largest whole multiple of 200x100 that fits is 600x300
			waitFor("integral bounds " + client.bounds, () -> client.bounds.getWidth() == 600 && client.bounds.getHeight() == 300);

			// Removing the client must tell it once and leave the canvas with no client.
			canvas.removeClient();
			assertEquals(1, client.removed);
			assertNull(canvas.getClient());
		} finally {
			frame.dispose();
		}
	}

	/**
	 * Builds a canvas with no alignment offset and a 200x100 client, then asks for the given
	 * bounds; getSize shows what the resize flag let through.
	 */
	private static QTCanvas sized(int flag, int width, int height) throws QTException {
		QTCanvas canvas = new QTCanvas(flag, 0, 0);
		canvas.setClient(new Client(), true);
		canvas.setBounds(0, 0, width, height);
		return canvas;
	}

	@Test
	public void resizeFlagsKeepWithinMinimumAndMaximum() throws QTException {
		// Aspect: a width of 300 keeps 2:1 as 300x150. Integral: a width of 399 fits only one
		// whole 200x100.
		assertEquals(new Dimension(300, 150), sized(QTCanvas.kAspectResize, 300, 500).getSize());
		assertEquals(new Dimension(200, 100), sized(QTCanvas.kIntegralResize, 399, 500).getSize());
		// smaller than the client: the nearest integral ratio below
		assertEquals(new Dimension(66, 33), sized(QTCanvas.kIntegralResize, 150, 40).getSize());
		assertEquals(new Dimension(100, 50), sized(QTCanvas.kIntegralResize, 100, 50).getSize());
		// Initial size without resize stays at 200x100; horizontal follows the width but keeps the
		// height at 100; performance halves 200x100 to 100x50, the first halving that fits in
		// 150x60.
		assertEquals(new Dimension(200, 100), sized(QTCanvas.kInitialSizeNoResize, 600, 600).getSize());
		assertEquals(new Dimension(100, 50), sized(QTCanvas.kInitialSize, 100, 600).getSize());
		assertEquals(new Dimension(1600, 100), sized(QTCanvas.kHorizontalResize, 1600, 600).getSize());
		assertEquals(new Dimension(100, 50), sized(QTCanvas.kPerformanceResize, 150, 60).getSize());

		QTCanvas canvas = sized(QTCanvas.kFreeResize, 10, 10);
		// With free resize each side is clamped on its own: the width of 10 rises to the minimum
		// of 50, and the height of 500 drops to the maximum of 80.
		canvas.setMinimumSize(50, 40);
		canvas.setMaximumSize(120, 80);
		canvas.setBounds(0, 0, 10, 500);
		assertEquals(new Dimension(50, 80), canvas.getSize());
		// Aspect under a 120x80 maximum: the width of 120 is the limit, so the height becomes 60
		// to keep 2:1.
		canvas.setResizeFlag(QTCanvas.kAspectResize);
		canvas.setBounds(0, 0, 500, 500);
		assertEquals(new Dimension(120, 60), canvas.getSize());
		// performance: the power of two below 90x45 is smaller than the minimum, so one step up
		canvas.setResizeFlag(QTCanvas.kPerformanceResize);
		canvas.setBounds(0, 0, 90, 45);
		assertEquals(new Dimension(100, 50), canvas.getSize());
		// Clearing the minimum lets integral resize reach zero: no whole fraction of 200 fits a
		// width of 0, so both sides become 0.
		canvas.setMinimumSize(0, 0);
		canvas.setResizeFlag(QTCanvas.kIntegralResize);
		canvas.setBounds(0, 0, 0, 50);
		assertEquals(new Dimension(0, 0), canvas.getSize());
	}

	@Test
	public void clientFailingToChangeItsWorldLeavesTheCanvas() throws Exception {
		WorldClient client = new WorldClient();
		client.fails = true;
		// The first setClient must fail with the client's own code and leave the canvas with no
		// client.
		QTCanvas canvas = new QTCanvas();
		try {
			canvas.setClient(client, true);
			fail("setClient");
		} catch (QTException e) {
			assertEquals(-50, e.errorCode());
		}
		assertNull(canvas.getClient());

		// Once the world can be set, the client stays on the canvas; a session is opened before
		// the canvas is added to a frame.
		client.fails = false;
		canvas.setClient(client, true);
		QTSession.open();
		Frame frame = new Frame("QTCanvasTest");
		try {
			// the AWT adds and removes the canvas on its own thread
			EventQueue.invokeAndWait(() -> {
				frame.add(canvas);
				frame.pack();
				// With setGWorld failing again, removeNotify must throw QTRuntimeException and
				// still drop the client.
				client.fails = true;
				try {
					canvas.removeNotify();
					fail("removeNotify");
				} catch (QTRuntimeException e) {
					assertNull(canvas.getClient());
				}
				// added again, the canvas takes a new native context
				canvas.addNotify();
				assertNotNull(canvas.getNativeGraphics());
			});
		} finally {
			frame.dispose();
			QTSession.close();
		}
	}
}
