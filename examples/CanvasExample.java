/*
 * Opens the QuickTime session, puts a QTCanvas in a frame and gives it a Picture client that
 * paints a filled area with a white outline and a label of its display size. The session closes
 * when the window closes, or after the number of seconds given as the first argument.
 */
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import quicktime.QTSession;
import quicktime.app.display.Drawable;
import quicktime.app.display.QTCanvas;
import quicktime.qd.QDRect;
import quicktime.qd.Region;

/**
 * Shows a QTCanvas whose client, 320 by 240, keeps its aspect as the window is resized.
 * Run with an argument of seconds to close the window by itself.
 */
public class CanvasExample {
	/* draws a framed picture with its size into the canvas */
	static class Picture implements Drawable {
		private final QTCanvas canvas;
		/**
		 * Starts at 320 by 240 and changes only when setDisplayBounds replaces it.
		 */
		private QDRect bounds = new QDRect(0, 0, 320, 240);

		Picture(QTCanvas canvas) {
			this.canvas = canvas;
		}

		public void setDisplayBounds(QDRect bounds) {
			this.bounds = bounds;
		}

		public QDRect getDisplayBounds() {
			return bounds;
		}

		public void redraw(Region invalidRgn) {
			// AWT getGraphics returns null while the component is not displayable, so drawing is
			// skipped then.
			Graphics g = canvas.getGraphics();
			if (g == null)
				return;
			g.setColor(new Color(40, 90, 160));
			g.fillRect(0, 0, bounds.getWidth(), bounds.getHeight());
			g.setColor(Color.white);
			// Subtracting 9 keeps a 4-pixel margin on every side, since drawRect covers width+1
			// pixels: at 320 by 240 the outline spans 4 to 315 across and 4 to 235 down.
			g.drawRect(4, 4, bounds.getWidth() - 9, bounds.getHeight() - 9);
			g.drawString("client " + bounds.getWidth() + " x " + bounds.getHeight(), 12, 24);
			// The context came from getGraphics, so this method disposes of it.
			g.dispose();
		}

		public void addedTo(Object interest) {
		}

		public void removedFrom(Object interest) {
		}
	}

	public static void main(String[] args) throws Exception {
		QTSession.open();
		QTCanvas canvas = new QTCanvas(QTCanvas.kAspectResize, 0.5f, 0.5f);
		canvas.setClient(new Picture(canvas), true);
		final Frame frame = new Frame("QTCanvas example");
		frame.setBackground(Color.darkGray);
		frame.add(canvas);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				frame.dispose();
				// close returns at once when the session is not open, so the listener and the
				// timed path can both reach it.
				QTSession.close();
			}
		});
		frame.pack();
		frame.setSize(500, 300);
		frame.setVisible(true);
		if (args.length > 0) {
			// The 1000L makes the product a long, so a large count of seconds cannot overflow an
			// int.
			Thread.sleep(Integer.parseInt(args[0]) * 1000L);
			frame.dispose();
			QTSession.close();
		}
	}
}
