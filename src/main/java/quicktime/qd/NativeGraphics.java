package quicktime.qd;

import java.awt.Component;
import java.awt.Point;

/**
 * A NativeGraphics is the native graphics context of a component's own window.
 */
public final class NativeGraphics {
	private final Component component;
	private QDGraphics gWorld;

	private NativeGraphics(Component component) {
		this.component = component;
	}

	public static NativeGraphics getContext(Component component) throws NativeGraphicsException {
		return new NativeGraphics(component);
	}

	/**
	 * Returns the port of this context, one per context.
	 */
	public synchronized QDGraphics getGWorld() throws NativeGraphicsException {
		if (gWorld == null)
			gWorld = new QDGraphics(new QDRect(0, 0, component.getWidth(), component.getHeight()));
		return gWorld;
	}

	/**
	 * Returns the location of the component in its own window.
	 */
	public Point getLocation() throws NativeGraphicsException {
		return new Point(0, 0);
	}
}
