package quicktime.app.display;

import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Vector;

import quicktime.QTException;
import quicktime.QTRuntimeException;
import quicktime.QTSession;
import quicktime.QTUnknownOSException;
import quicktime.app.image.ImageDrawer;
import quicktime.app.players.QTPlayer;
import quicktime.qd.NativeGraphics;
import quicktime.qd.NativeGraphicsException;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDPoint;
import quicktime.qd.QDRect;
import quicktime.qd.Region;
import quicktime.util.QTUtils;
import quicktime.util.UtilException;

/*
 * The QTCanvas class extends the standard AWT Canvas to enable users to
 * display drawable QuickTime data in their Java windows. For example, you can
 * use a QTCanvas to show a movie presented by a MoviePlayer in a window. The
 * QTCanvas can, therefore, display any class that implements the Drawable
 * interface.
 * <p>
 * To display a movie on a QTCanvas, you must do the following:
 * <p>
 * <ul>
 * <li>Create a QTCanvas object. Use one of the QTCanvas constructors to
 * initiate this object. Select the constructor variant according to the type of
 * resizing you want the QTCanvas to perform automatically.
 * <li value = "2">Get the movie data you want to display. This data will
 * usually be in some drawable form. For example, it will be a MoviePlayer.
 * <li value = "3">Call the setClient() method of QTCanvas to set the data you
 * want to display.
 * <li value = "4">Finally, add the QTCanvas object to your application window.
 * </ul>
 * <p>
 * If you later want to replace the display client objects, use the setClient()
 * method with another drawable object, which becomes the new client.<br>
 * To remove the client from the QTCanvas, use the removeClient() method.<br>
 * Drawable client objects are notified when they are added to or removed from
 * a QTCanvas.
 * <p>
 * By passing the autoSize variable to the setClient() method, you can determine
 * whether the dimensions of the Canvas will change to match the dimensions of
 * the client.
 * <p>
 * The <I>resizeFlag</I> parameter of the QTCanvas constructors enables you to
 * specify how the Canvas will be resized automatically.
 * <p>
 * The following are the QTCanvas resizing options:
 * <p>
 * <ul type=disc>
 * <li>kIntegralResize. The QTCanvas will be resized by an integral amount of
 * the original size. You can get the QTCanvas's actual dimensions at a given
 * moment by using the getBounds or getSize methods.
 * <li>kInitialSize. The QTCanvas will adopt the width and height of the
 * displayed object, and will never be enlarged automatically beyond its
 * original size.
 * <li>kFreeResize. The QTCanvas will adjust to whatever width and height are
 * dragged. In this case, the display may become distorted and/or clipped.
 * <li>kAspectResize. The Canvas will be resized keeping the aspect ratio of
 * the initial size in order to prevent distortion.
 * <li>kPerformanceResize. The Canvas will be resized by powers of two of the
 * initial size.
 * <li>kHorizontalResize. The Canvas will be resized based on width, but the
 * height will remain the same as the original height. The Canvas will be
 * placed according to the specified alignment.
 * <li>kVerticalResize. The Canvas will be resized based on height, but the
 * width will remain the same as the original width. The Canvas will be placed
 * according to the specified alignment.
 * <li>kInitialSizeNoResize. The Canvas keeps its initial size, limited only
 * by the minimumSize/maximumSize.
 * <li>Any other value will have the same effect as kFreeResize.
 * </ul>
 */

public class QTCanvas extends Canvas {
	// set only on Mac OS when running on Java older than 1.1.8
	private static boolean MRJWorkaroundFlag = false;

	private static int canvasCount = 0;
	private final static boolean debug = false;
	/**
	 * The QTCanvas will be resized by an integral ratio of its initial size.
	 * If the Canvas is made smaller than the initial size, it is downscaled by
	 * the nearest integral ratio. The actual dimensions of the Canvas can be
	 * obtained by using the getBounds or getSize methods.
	 */
	public final static int kIntegralResize = 1;
	/**
	 * The QTCanvas will adopt the width and height of the displayed object, and
	 * will never be enlarged automatically beyond its original size.
	 */
	public final static int kInitialSize = 2;
	/**
	 * The QTCanvas will adjust to whatever width and height are dragged. In
	 * this case, the display may become distorted and/or clipped.
	 */
	public final static int kFreeResize = 3;
	/**
	 * The Canvas will be resized keeping the aspect ratio of the initial size
	 * in order to prevent distortion.
	 */
	public final static int kAspectResize = 4;
	/**
	 * The Canvas will be resized by powers of two of the initial size (one
	 * half, one fourth, one eighth etc., or two, four, eight times the initial
	 * size).
	 */
	public final static int kPerformanceResize = 5;
	/**
	 * The width of the Canvas follows the proposed width, while the height
	 * stays at the initial height. The actual dimensions of the Canvas can be
	 * obtained using the getBounds or getSize methods.
	 */
	public final static int kHorizontalResize = 6;
	/**
	 * The height of the Canvas follows the proposed height, while the width
	 * stays at the initial width. The actual dimensions of the Canvas can be
	 * obtained using the getBounds or getSize methods.
	 */
	public final static int kVerticalResize = 7;
	/**
	 * The QTCanvas keeps its initial size, limited only by the
	 * minimumSize/maximumSize.
	 */
	public final static int kInitialSizeNoResize = 8;

	private transient int numCanvas;

	transient Drawable mClient = null;

	private transient Vector mControllers;
	private float xAlignment = 0, yAlignment = 0;
	private int resizeFlag;
	private transient int initialWidth, initialHeight;
	private int currentX;
	private int currentY;
	private int minWidth, minHeight;
	private int maxWidth, maxHeight;
	private transient int prefWidth, prefHeight;
	int currentWidth, currentHeight;

	transient NativeGraphics ng;

	private transient long msecs;

	/**
	 * Creates a QTCanvas object - note: this is the same as
	 * QTCanvas(kFreeResize,0,0).
	 */
	public QTCanvas() {
		this(kFreeResize, 0, 0);
	}

	/**
	 * Creates a QTCanvas object that will resize based on the
	 * <i>resizeFlag</i> parameter.
	 * 
	 * @param resizeFlag
	 *            The resizing flag determines how the displayed graphics will
	 *            be modified when the QTCanvas is resized.
	 * @param xAlignment
	 *            Alignment values (see Component.setAlignmentX)
	 * @param yAlignment
	 *            Alignment values (see Component.setAlignmentY)
	 */
	public QTCanvas(int resizeFlag, float xAlignment, float yAlignment) {
		this.resizeFlag = resizeFlag;

		// Starts at 1x1 with no upper limit until a client supplies a size.
		initialWidth = 1;
		initialHeight = 1;
		setAlignmentValues(xAlignment, yAlignment);

		minWidth = 1;
		minHeight = 1;
		maxWidth = Integer.MAX_VALUE;
		maxHeight = Integer.MAX_VALUE;

		// This is a sequential id shown only by toString.
		numCanvas = canvasCount++;

	}

	private transient boolean deferResize = false;
	private transient boolean appHasSetPreferredSize = false;
	private boolean isWin = QTSession.isCurrentOS(2);

	/**
	 * Returns the QDGraphics of this canvas's native graphics context. If the
	 * canvas is not visible or has no context, QDGraphics.scratch is returned.
	 * 
	 * @return The graphics world of the QTCanvas.
	 */
	public final QDGraphics getPort() throws QTUnknownOSException,
			NativeGraphicsException {
		QDGraphics port = null;
		if (isVisible())
			port = (ng != null) ? ng.getGWorld() : null;
		// Callers never receive null; a hidden canvas or one without a context yields scratch.
		return (port == null) ? QDGraphics.scratch : port;
	}

	/**
	 * Returns the location of the QTCanvas within its native graphics context
	 * when the client is a QTDrawable, otherwise the AWT location.
	 * 
	 * @return The location of the Canvas.
	 */
	final public Point getNGLocation() throws QTUnknownOSException,
			NativeGraphicsException {
		// A QTDrawable draws in native coordinates, so its origin is the native location, or (0,0)
		// before a context exists.
		return (mClient instanceof QTDrawable) ? (ng != null) ? ng.getLocation()
				: new Point(0, 0) : getLocation();
	}

	/**
	 * Get the NativeGraphics context for the current QTCanvas.
	 * 
	 * @return This QTCanvas's NativeGraphics context.
	 */
	final public NativeGraphics getNativeGraphics() {
		return ng;
	}

	/**
	 * Translates the specified point in canvas coordinates to coordinates of
	 * the native graphics context.
	 * 
	 * @param x
	 *            X- coordinate of the point
	 * @param y
	 *            Y- coordinate of the point
	 */
	final public QDPoint translatePoint(int x, int y)
			throws QTUnknownOSException, NativeGraphicsException {
		Point p = getNGLocation();
		return new QDPoint(x + p.x, y + p.y);
	}

	/**
	 * Removes the current client from the QTCanvas and repaints the component.
	 */
	final public synchronized void removeClient() {
		doRemoveClient();
		repaint();
	}

	/**
	 * QTException is ignored here, but mClient is cleared in every case. The GWorld is only moved
	 * while the session is initialized.
	 */
	private void doRemoveClient() {
		try {
			if (mClient != null) {
				if (QTSession.isInitialized())
					doSetGWorld(false);
				mClient.removedFrom(this);
			}

		} catch (QTException e) {
		} finally {
			mClient = null;
		}
	}

	/**
	 * Sets a specified drawable client object to the QTCanvas.
	 * 
	 * @param client
	 *            Defines the client for the QTCanvas.
	 * @param autoSize
	 *            If true, this QTCanvas's actual bounds become the same size as
	 *            the display bounds of the client object.
	 */
	public synchronized void setClient(Drawable client, boolean autoSize)
			throws QTException {
		doSetClient(client, (client != null) ? client.getDisplayBounds() : null,
				getMinimumSize(), getMaximumSize(), autoSize);
	}

	/**
	 * Sets a specified drawable client object to the QTCanvas and sizes the
	 * QTCanvas to the specified bounds.
	 * 
	 * @param client
	 *            Defines the client for the QTCanvas
	 * @param bounds
	 *            Defines the new display bounds of the client set for the
	 *            QTCanvas; if null, the current size of the QTCanvas is used.
	 */
	public synchronized void setClient(Drawable client, QDRect bounds)
			throws QTException {
		doSetClient(client, bounds, getMinimumSize(), getMaximumSize(), true);

	}

	/**
	 * Setting the current client again does nothing, so addedTo and the events are not repeated.
	 * The old client is always detached before the new one is stored.
	 */
	private void doSetClient(Drawable client, QDRect bounds,
			Dimension minimumSize, Dimension maximumSize, boolean autoSize)
			throws QTException {
		if (client == mClient)
			return;
		if (mClient != null)
			doRemoveClient();
		if (client != null) {
			mClient = client;
			int lastw = currentWidth;
			int lasth = currentHeight;
			// With autoSize, the size comes from the given bounds, or from the current size when
			// bounds is null. The client's bounds are pushed at the next paint through
			// deferResize. Without autoSize, the current size is pushed to the client at once.
			if (autoSize) {
				bounds = (bounds != null) ? bounds : new QDRect(0, 0, getSize().width, getSize().height);
				setInitialWidthAndHeight(bounds, minimumSize, maximumSize);
				currentX = bounds.getX();
				currentY = bounds.getY();
				currentWidth = initialWidth;
				currentHeight = initialHeight;
				doParentLayout();
				deferResize = true;
			} else {
				setInitialWidthAndHeight(bounds, getMinimumSize(), getMaximumSize());
				doClientSetBounds();
			}
			try {
				doSetGWorld(isVisible());
				if (isDisplayable()) {
					mClient.addedTo(this); // Peer must exist
					repaint();
				}
				if (!isVisible())
					return;
				// When the size is unchanged, layout triggers no paint, so the redraw is left to
				// the next update() through deferRedraw.
				if (isWin && autoSize) {
					// on Windows, repaint right away when the size changed
					if (lastw == currentWidth && lasth == currentHeight) {
						deferRedraw = true;
						return;
					}
					repaint();
				} else
					deferRedraw = true;
				return;
			} catch (QTException e) {
				mClient.removedFrom(this);
				mClient = null;
				throw e;
			}
		}
	}

	private boolean deferRedraw = false;

	/**
	 * The limits are kept ordered: min is at least 0, max is at least min, and the initial size is
	 * clamped into that range.
	 */
	private void setInitialWidthAndHeight(QDRect bounds, Dimension minimumSize, Dimension maximumSize) {

		initialWidth = bounds.getWidth();
		initialHeight = bounds.getHeight();

		if (minimumSize.width < 0)
			minWidth = 0;
		else
			minWidth = minimumSize.width;
		if (minimumSize.height < 0)
			minHeight = 0;
		else
			minHeight = minimumSize.height;

		if (maximumSize.width < minWidth)
			maxWidth = minWidth;
		else
			maxWidth = maximumSize.width;
		if (maximumSize.height < minHeight)
			maxHeight = minHeight;
		else
			maxHeight = maximumSize.height;

		if (initialWidth < minWidth)
			initialWidth = minWidth;
		else if (initialWidth > maxWidth)
			initialWidth = maxWidth;
		if (initialHeight < minHeight)
			initialHeight = minHeight;
		else if (initialHeight > maxHeight)
			initialHeight = maxHeight;

		// Prefered Sizes
		if (!appHasSetPreferredSize) // application has not yet set the
			// preferred size, so we
			// should make it the same
		{
			prefWidth = initialWidth;
			prefHeight = initialHeight;
		}
	}

	/**
	 * With a parent, the layout manager is asked to call setBounds. Without one, the current
	 * values are applied directly, skipping the resize flag.
	 */
	private final void doParentLayout() {
		Container p = getParent();
		if (p != null) {
			invalidate();
			p.validate();
		} else
			super.reshape(currentX, currentY, currentWidth, currentHeight);
	}

	/**
	 * Only QTDrawable clients are moved between the canvas port and QDGraphics.scratch. Events
	 * fire only when the world actually changes, so repeated calls do not send duplicate shown or
	 * hidden events.
	 */
	private void doSetGWorld(boolean add) throws QTException {
		if (mClient instanceof QTDrawable) {
			QTDrawable qtd = (QTDrawable) mClient;
			QDGraphics scratch = QDGraphics.scratch;
			QDGraphics world = (add && isDisplayable()) ? getPort() : scratch;
			if (!world.equals(qtd.getGWorld())) {
				qtd.setGWorld(world);
				if (add) {
					QTUtils.checkFreeMemory();
					if (clientListener != null)
						clientListener.componentShown(new ComponentEvent(this,
								ComponentEvent.COMPONENT_SHOWN));
				} else {
					if (clientListener != null)
						clientListener.componentHidden(new ComponentEvent(this,
								ComponentEvent.COMPONENT_HIDDEN));
				}
			}
		}

	}

	/**
	 * Returns the currently set QTCanvas client object.
	 * 
	 * @return The client set for the QTCanvas or null if no client has been set.
	 */
	public final Drawable getClient() {
		return mClient;
	}

	/**
	 * Sets the QTCanvas alignment.
	 * 
	 * @param xAlignment
	 *            Alignment values (see Component.setAlignmentX) in the X
	 *            direction.
	 * @param yAlignment
	 *            Alignment values (see Component.setAlignmentY) in the Y
	 *            direction.
	 */
	public void setAlignment(float xAlignment, float yAlignment) {
		// The bounds are captured before layout so a move caused by the new alignment can be
		// detected.
		Rectangle oldBounds = getBounds();
		setAlignmentValues(xAlignment, yAlignment);
		doParentLayout();
		doRedrawForQTPlayer = shouldRedrawQTPlayer(oldBounds);
	}

	/**
	 * True only when not isWin, for QTPlayer, GroupDrawable or ImageDrawer clients, while showing,
	 * and only if the bounds actually changed.
	 */
	private boolean shouldRedrawQTPlayer(Rectangle oldBounds) {
		if (!isWin
				&& (mClient instanceof QTPlayer
						|| mClient instanceof GroupDrawable || mClient instanceof ImageDrawer)
				&& isShowing() && !oldBounds.equals(getBounds()))
			return true;
		return false;
	}

	private boolean doRedrawForQTPlayer = false;

	private boolean moved;

	private int countRegionErr;

	private ComponentListener clientListener;

	/**
	 * Sets the QTCanvas alignment for the X axis.
	 */
	public final void setAlignmentX(float xAlignment) {
		setAlignment(xAlignment, getAlignmentY());
	}

	/**
	 * Sets the QTCanvas alignment for the Y axis.
	 */
	public final void setAlignmentY(float yAlignment) {
		setAlignment(getAlignmentX(), yAlignment);
	}

	private final void setAlignmentValues(float xAlignment, float yAlignment) {
		if (xAlignment > 1)
			this.xAlignment = 1;
		else if (xAlignment < 0)
			this.xAlignment = 0;
		else
			this.xAlignment = xAlignment;

		if (yAlignment > 1)
			this.yAlignment = 1;
		else if (yAlignment < 0)
			this.yAlignment = 0;
		else
			this.yAlignment = yAlignment;
	}

	/**
	 * Gets the QTCanvas's horizontal alignment.
	 * 
	 * @return The horizontal alignment.
	 */
	public float getAlignmentX() {
		return xAlignment;
	}

	/**
	 * Gets the QTCanvas's vertical alignment
	 */
	public float getAlignmentY() {
		return yAlignment;
	}

	/**
	 * Changes the resizing behavior of the QTCanvas. Please look at the
	 * <i>resizeFlag</i> parameter of the constructors of this class for further
	 * information.
	 * 
	 * @param resizeFlag
	 *            Flag that determines the resizing mechanism to be employed for
	 *            this QTCanvas.
	 */
	public void setResizeFlag(int resizeFlag) {
		this.resizeFlag = resizeFlag;
		Rectangle oldBounds = getBounds();
		doParentLayout();
		doRedrawForQTPlayer = shouldRedrawQTPlayer(oldBounds);

	}

	/**
	 * Gets the information about the current resizing behavior of the QTCanvas.
	 * Please look at the <i>resizeFlag</i> parameter of the constructors of
	 * this class for further information.
	 * 
	 * @return The resizing flag determines how the display graphics are
	 *         modified when the QTCanvas is resized.
	 */
	public int getResizeFlag() {
		return resizeFlag;
	}

	/**
	 * Sets the minimum size; null resets it to 0x0.
	 * 
	 * @param minimumSize
	 *            This value is the minimum width and height.
	 * @see #setMinimumSize(int,int)
	 */
	public void setMinimumSize(Dimension minimumSize) {
		if (minimumSize == null) {
			setMinimumSize(0, 0);
			return;
		}
		setMinimumSize(minimumSize.width, minimumSize.height);
	}

	/**
	 * Sets the minimum width and height for the QTCanvas. Negative values are
	 * treated as 0.
	 * 
	 * @param minWidth
	 *            This value is the minimum width.
	 * @param minHeight
	 *            This value is the minimum height.
	 */
	public void setMinimumSize(int minWidth, int minHeight) {
		if (minWidth < 0)
			this.minWidth = 0;
		else
			this.minWidth = minWidth;
		if (minHeight < 0)
			this.minHeight = 0;
		else
			this.minHeight = minHeight;
		// Layout is requested only when the current size breaks the new minimum.
		if (currentWidth < this.minWidth || currentHeight < this.minHeight) {
			doParentLayout();
		}

	}

	/**
	 * Gets the minimum size of this QTCanvas component - set by setMinimumSize.
	 */
	public Dimension getMinimumSize() {
		return new Dimension(minWidth, minHeight);
	}

	/**
	 * Returns the initial size taken from the current client.
	 * 
	 * @return The initial width and height.
	 */
	public Dimension getBestSize() {
		return new Dimension(initialWidth, initialHeight);
	}

	/**
	 * (middleman version of below)
	 * 
	 * @param newSize
	 *            New client size
	 * @see #clientChanged(int,int)
	 */
	public void clientChanged(Dimension newSize) {
		clientChanged(newSize.width, newSize.height);
	}

	/**
	 * Inform the Canvas that its client has changed size. Negative values are
	 * treated as 0. Unless the application has set the preferred size, the
	 * preferred size follows the new client size.
	 * 
	 * @param width
	 *            New client's width.
	 * @param height
	 *            New client's height.
	 */
	public void clientChanged(int width, int height) {
		// The old bounds use the previous initial size, so the comparison detects a change in
		// client size. This method does not lay out the canvas by itself.
		Rectangle oldBounds = new Rectangle(getLocation(), new Dimension(initialWidth, initialHeight));
		if (width < 0)
			this.initialWidth = 0;
		else
			this.initialWidth = width;
		if (height < 0)
			this.initialHeight = 0;
		else
			this.initialHeight = height;

		if (!appHasSetPreferredSize) // update the preferred size to the
										// initial
		{
			prefWidth = initialWidth;
			prefHeight = initialHeight;
		}

		doRedrawForQTPlayer = shouldRedrawQTPlayer(oldBounds);
	}

	/**
	 * Gets the preferred size of this QTCanvas.
	 * 
	 * @return The preferred size.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(prefWidth, prefHeight);
	}

	/**
	 * This method resets the QTCanvas preferred size to the client's initial
	 * size or overrides the current preferred size with new values.
	 * <UL>
	 * <LI>Calling setPreferredSize(-1,-1) makes the preferred size follow the
	 * client's dimensions again.
	 * <LI>If called with non-negative values, getPreferredSize() will return
	 * the dimensions passed in.
	 * </UL>
	 * 
	 * @param newpreferredSize
	 *            New preferred size or null (use the initial size).
	 */
	public void setPreferredSize(Dimension newpreferredSize) {
		if (newpreferredSize == null) {
			setPreferredSize(initialWidth, initialHeight);
			return;
		}
		setPreferredSize(newpreferredSize.width, newpreferredSize.height);
	}

	/**
	 * Each dimension is checked on its own, but the flag keeps only the result of the height
	 * check. For example, (200, -1) sets prefWidth to 200 and prefHeight to the initial height,
	 * and leaves the flag false.
	 */
	public void setPreferredSize(int newpreferredWidth, int newpreferredHeight) {
		if (newpreferredWidth < 0) {
			prefWidth = initialWidth;
			appHasSetPreferredSize = false;
		} else {
			prefWidth = newpreferredWidth;
			appHasSetPreferredSize = true;
		}

		if (newpreferredHeight < 0) {
			prefHeight = initialHeight;
			appHasSetPreferredSize = false;
		} else {
			prefHeight = newpreferredHeight;
			appHasSetPreferredSize = true;
		}
		// when preferred size is changed, request layout when new
		// preferred
		// size is different from actual current size
		if (currentWidth != prefWidth || currentHeight != prefHeight) {
			doParentLayout();
		}
	}

	/**
	 * Changes the maximum size of the QTCanvas; null uses the screen size.
	 * 
	 * @param maximumSize
	 *            This value is the maximum width and height.
	 * @see #setMaximumSize(int,int)
	 */
	public void setMaximumSize(Dimension maximumSize) {
		if (maximumSize == null) {
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			setMaximumSize(screen.width, screen.height);
			return;

		}
		setMaximumSize(maximumSize.width, maximumSize.height);
	}

	/**
	 * Sets the maximum width and height for the QTCanvas. Negative values are
	 * treated as 0.
	 * 
	 * @param maxWidth
	 *            This value is the maximum width.
	 * @param maxHeight
	 *            This value is the maximum height.
	 */
	public void setMaximumSize(int maxWidth, int maxHeight) {
		if (maxWidth < 0)
			this.maxWidth = 0;
		else
			this.maxWidth = maxWidth;
		if (maxHeight < 0)
			this.maxHeight = 0;
		else
			this.maxHeight = maxHeight;
		// Layout is requested only when the current size exceeds the new maximum.
		if (currentWidth > this.maxWidth || currentHeight > this.maxHeight) {
			doParentLayout();
		}
	}

	/**
	 * Gets the maximum size of this Canvas component - set by
	 * setMaximumSize.
	 * 
	 * @return The maximum size of this Canvas Component.
	 */
	public Dimension getMaximumSize() {
		return new Dimension(maxWidth, maxHeight);
	}

	private Dimension getAspectSize(int proposedWidth, int proposedHeight) {
		if (proposedWidth < minWidth)
			proposedWidth = minWidth;
		else if (proposedWidth > maxWidth)
			proposedWidth = maxWidth;

		if (proposedHeight < minHeight)
			proposedHeight = minHeight;
		else if (proposedHeight > maxHeight)
			proposedHeight = maxHeight;

		// The divisor is floored at 1 so an empty initial size cannot divide by zero. Example:
		// initial 320x240, proposed 640x300. The ratios are 2.0 and 1.25, and the smaller ratio
		// gives 400x300.
		float ratioWidth = (float) proposedWidth
				/ (float) ((initialWidth < 1) ? 1 : initialWidth);
		float ratioHeight = (float) proposedHeight
				/ (float) ((initialHeight < 1) ? 1 : initialHeight);
		int x, y;
		if (ratioWidth < ratioHeight) {
			x = (int) (initialWidth * ratioWidth);
			y = (int) (initialHeight * ratioWidth);
		} else {
			x = (int) (initialWidth * ratioHeight);
			y = (int) (initialHeight * ratioHeight);
		}
		return new Dimension(x, y);
	}

	private void setCurrentWidthHeight(int proposedWidth, int proposedHeight) {
		switch (getResizeFlag()) {

		case kIntegralResize: {
			if (proposedWidth < minWidth)
				proposedWidth = minWidth;
			else if (proposedWidth > maxWidth)
				proposedWidth = maxWidth;
			if (proposedHeight < minHeight)
				proposedHeight = minHeight;
			else if (proposedHeight > maxHeight)
				proposedHeight = maxHeight;
			// Integral scaling example: initial 320x240, proposed 700x500. The scales are 2 and 2,
			// so the result is 640x480. An initial dimension of 0 gives scale 0, which takes the
			// shrink branch and results in a size of 0.
			int xscale = (initialWidth == 0) ? 0 : proposedWidth / initialWidth;
			int yscale = (initialHeight == 0) ? 0 : proposedHeight / initialHeight;
			int actualScale = Math.min(xscale, yscale);
			// Shrink example: initial 320x240, proposed 200x200. percentW is 0.625 and percentH is
			// 0.833, so width limits. shrinkage is ceil(320/200) = 2, giving 160x120. A proposed
			// width of 0 makes the float quotient infinite; it casts to Integer.MAX_VALUE and the
			// size becomes 0.
			if (actualScale < 1) {
				float percentW = (initialWidth == 0) ? 0 : ((float) proposedWidth / (float) initialWidth);
				float percentH = (initialHeight == 0) ? 0 : ((float) proposedHeight / (float) initialHeight);
				int shrinkage = 0;
				if (percentW <= percentH) // make proposedWidth; width will be
					// whole pixels
					shrinkage = Math.max(1, (int) Math.ceil((float) initialWidth / proposedWidth));
				else
					// make proposedHeight; height will be whole pixels
					shrinkage = Math.max(1, (int) Math.ceil((float) initialHeight / proposedHeight));
				currentWidth = (int) ((float) initialWidth / (float) shrinkage);
				currentHeight = (int) ((float) initialHeight / (float) shrinkage);
			} else {
				currentWidth = initialWidth * actualScale;
				currentHeight = initialHeight * actualScale;

			}

			break;
		}
		case kHorizontalResize:
			currentWidth = proposedWidth;
			currentHeight = initialHeight;
			if (currentWidth < minWidth)
				currentWidth = minWidth;
			else if (currentWidth > maxWidth)
				currentWidth = maxWidth;
			if (currentHeight < minHeight)
				currentHeight = minHeight;
			else if (currentHeight > maxHeight)
				currentHeight = maxHeight;
			// The initial height is kept only while it fits the proposed height; otherwise the
			// height is taken from the aspect fit. Example: initial 320x240, proposed 500x120,
			// giving a height of 120.
			if (currentHeight > proposedHeight)
				currentHeight = (getAspectSize(proposedWidth, proposedHeight)).height;
			break;

		case kVerticalResize:
			currentWidth = initialWidth;
			currentHeight = proposedHeight;
			if (currentWidth < minWidth)
				currentWidth = minWidth;
			else if (currentWidth > maxWidth)
				currentWidth = maxWidth;
			if (currentHeight < minHeight)
				currentHeight = minHeight;
			else if (currentHeight > maxHeight)
				currentHeight = maxHeight;
			if (currentWidth > proposedWidth)
				currentWidth = (getAspectSize(proposedWidth, proposedHeight)).width;
			break;

		case kInitialSize:
			currentWidth = initialWidth;
			currentHeight = initialHeight;
			if (currentWidth < minWidth)
				currentWidth = minWidth;
			else if (currentWidth > maxWidth)
				currentWidth = maxWidth;
			if (currentHeight < minHeight)
				currentHeight = minHeight;
			else if (currentHeight > maxHeight)
				currentHeight = maxHeight;
			// This mode never grows past the initial size. It shrinks, keeping the aspect ratio,
			// only when the proposed bounds are smaller.
			if (currentWidth > proposedWidth || currentHeight > proposedHeight) {
				Dimension aspect = getAspectSize(proposedWidth, proposedHeight);
				currentWidth = aspect.width;
				currentHeight = aspect.height;
			}
			break;
			
		case kInitialSizeNoResize:
			// don't resize at all, only limit to the minimum/maximum size
			currentWidth = initialWidth;
			currentHeight = initialHeight;
			if (currentWidth < minWidth)
				currentWidth = minWidth;
			else if (currentWidth > maxWidth)
				currentWidth = maxWidth;
			if (currentHeight < minHeight)
				currentHeight = minHeight;
			else if (currentHeight > maxHeight)
				currentHeight = maxHeight;
			break;
			
		case kAspectResize:
			Dimension aspect = getAspectSize(proposedWidth, proposedHeight);
			currentWidth = aspect.width;
			currentHeight = aspect.height;
			break;

		case kPerformanceResize:
			if (proposedWidth < minWidth)
				proposedWidth = minWidth;
			else if (proposedWidth > maxWidth)
				proposedWidth = maxWidth;
			if (proposedHeight < minHeight)
				proposedHeight = minHeight;
			else if (proposedHeight > maxHeight)
				proposedHeight = maxHeight;

			// This searches powers of two of the initial size. Shrinking example: initial 320x240,
			// proposed 100x100. zoom 2 gives 160x120, which does not fit; zoom 4 gives 80x60,
			// which does. Growing example: initial 320x240, proposed 700x500. zoom 2 gives
			// 640x480, which is still under the proposed size; zoom 4 gives 1280x960, which
			// overshoots and is halved back to 640x480. A proposed size equal to the initial size
			// takes the growing branch and ends at the initial size.
			int zoom = 2; // Scaling as a power of 2 (1/2, 1/4, 1/8...2,4,8..)
			boolean found = false;
			while (!found) {
				if (proposedWidth < initialWidth || proposedHeight < initialHeight) {
					int x = initialWidth / zoom;
					int y = initialHeight / zoom;
					if (x <= proposedWidth && y <= proposedHeight) {
						found = true;
						boolean done = false;
						currentWidth = x;
						currentHeight = y;
						// If the reduced size falls below the minimum, the zoom steps back up one
						// power of two at a time. It stops at zoom 1, so the result never exceeds
						// the initial size here.
						while (!done) {
							if (currentWidth >= minWidth
									&& currentHeight >= minHeight || zoom == 1)
								done = true;
							else { // one power of two up, at most to the initial size
								zoom /= 2;
								currentWidth = initialWidth / zoom;
								currentHeight = initialHeight / zoom;
							}
						}
					}
				} else {
					int x = initialWidth * zoom;
					int y = initialHeight * zoom;
					if (x >= proposedWidth || y >= proposedHeight) {
						found = true;
						if (x > proposedWidth || y > proposedHeight) {
							// The first bigger one was too big so scale
							// down one step
							x /= 2;
							y /= 2;
						}
						boolean done = false;
						currentWidth = x;
						currentHeight = y;
						// The grown size is halved until it fits within maxWidth and maxHeight.
						while (!done) {
							if (currentWidth <= maxWidth
									&& currentHeight <= maxHeight)
								done = true;
							else {
								currentWidth /= 2;
								currentHeight /= 2;
							}
						}
					}
				}
				zoom *= 2;
			}
			break;

		case kFreeResize:
		default:
			if (proposedWidth < minWidth)
				proposedWidth = minWidth;
			else if (proposedWidth > maxWidth)
				proposedWidth = maxWidth;
			if (proposedHeight < minHeight)
				proposedHeight = minHeight;
			else if (proposedHeight > maxHeight)
				proposedHeight = maxHeight;
			currentWidth = proposedWidth;
			currentHeight = proposedHeight;
			break;
		}
	}

	private final void setCurrentXY(int proposedX, int proposedY,
			int proposedWidth, int proposedHeight) {
		// Leftover space is shared out by alignment. For example, with proposedWidth 400,
		// currentWidth 320 and xAlignment 0.5, deltax is 80 and currentX is proposedX + 40. When
		// the adjusted size is larger than the proposed size, the delta is clamped to 0, so the
		// canvas is never shifted left or up.
		int deltax = proposedWidth - currentWidth;
		if (deltax < 0)
			deltax = 0;
		int deltay = proposedHeight - currentHeight;
		if (deltay < 0)
			deltay = 0;
		currentX = proposedX + (int) (xAlignment * deltax);
		currentY = proposedY + (int) (yAlignment * deltay);
	}

	public void setSize(Dimension proposedD) {
		setSize(proposedD.width, proposedD.height);
	}

	public void setSize(int proposedWidth, int proposedHeight) {
		// This keeps the current position, which alignment may shift again.
		setBounds(currentX, currentY, proposedWidth, proposedHeight);
	}

	public final void reshape(int proposedX, int proposedY, int proposedWidth,
			int proposedHeight) {
		setBounds(proposedX, proposedY, proposedWidth, proposedHeight);
	}

	// the proposed bounds are adjusted by the resize flag and alignment;
	// the client is updated later in paint()
	public final synchronized void setBounds(int proposedX, int proposedY,
			int proposedWidth, int proposedHeight) {
		// Every resize path ends here, because reshape and setSize both route through this method.
		// The proposed size is first bent by the resize flag, then the leftover space is split by
		// alignment. The client does not see the new bounds until the next paint, which acts on
		// deferResize. lastw and lasth are reused below to hold the previous position, not the
		// previous size.
		boolean wasValid = isValid();
		int lastw = currentWidth;
		int lasth = currentHeight;
		setCurrentWidthHeight(proposedWidth, proposedHeight);
		boolean changed = (lastw != currentWidth || lasth != currentHeight);
		lastw = currentX;
		lasth = currentY;
		setCurrentXY(proposedX, proposedY, proposedWidth, proposedHeight);
		super.reshape(currentX, currentY, currentWidth, currentHeight);
		if (mClient != null) {
			deferResize = deferResize || changed;
			if (deferResize) {
				doRedrawForQTPlayer = !isWin && !wasValid
						&& (mClient instanceof QTPlayer
								|| mClient instanceof GroupDrawable || mClient instanceof ImageDrawer)
						&& isShowing();
			}
			moved = (lastw != currentX || lasth != currentY || moved);
		}
	}

	private void doClientSetBounds() throws QTException {
		// Display bounds are given in native graphics coordinates.
		Point lp = getNGLocation();
		mClient.setDisplayBounds(new QDRect(lp.x, lp.y, currentWidth,
				currentHeight));
	}

	/**
	 * Drawing happens only on a valid component. An invalid one is laid out again and repainted,
	 * so the client is never drawn at stale bounds.
	 */
	public void paint(Graphics g) {
		if (mClient != null) {
			if (isValid()) {
				synchronized (this) {
					QDGraphics gw = null;
					Region region = null;
					try {
						if (QTSession.isCurrentOS(1)
								|| QTSession.isCurrentOS(4)) {
							// clear the clipping, restored in finally
							gw = getPort();
							region = gw.getClip();
							gw.clipRect();
						}

						synchronized (mClient) {
							// The new bounds are pushed to the client before the moved and resized
							// events fire, so listeners see the updated display bounds.
							if (deferResize) {
								doClientSetBounds();
							}
							if (moved) {
								moved = false;
								if (clientListener != null)
									clientListener
											.componentMoved(new ComponentEvent(
													this,
													ComponentEvent.COMPONENT_MOVED));
							}
							if (deferResize) {
								deferResize = false;
								if (clientListener != null)
									clientListener
											.componentResized(new ComponentEvent(
													this,
													ComponentEvent.COMPONENT_RESIZED));
								if (doRedrawForQTPlayer) {
									mClient.redraw(null);
									doRedrawForQTPlayer = false;
									
								}
								// When MRJWorkaroundFlag is set, a resize pass returns here
								// without drawing unless a redraw was deferred.
								if (MRJWorkaroundFlag && !deferRedraw
										&& !isWin) {
									return;
								}
							}
							// A QTDrawable still on QDGraphics.scratch is hidden or not
							// displayable, so its redraw is skipped.
							if (mClient instanceof QTDrawable) {
								if (!((QTDrawable) mClient).getGWorld()
										.equals(QDGraphics.scratch)) {
									QTUtils.checkFreeMemory();
									mClient.redraw(null);
								}
							} else if (isShowing()) {
								QTUtils.checkFreeMemory();
								mClient.redraw(null);
							}
							deferRedraw = false;
						}
					} catch (QTException e) {
						// Only these two error codes are retried. The retry path returns before
						// countRegionErr is reset below, so the count grows across up to 3
						// repaints. After that the error is reported and the count starts again at
						// 0.
						if ((e.errorCode() == -500)
								|| (e.errorCode() == -108)) {
							if (e.errorCode() == -108) {
								try {
									QTUtils.checkFreeMemory();
								} catch (UtilException e1) {
									QTRuntimeException.handleOrThrow(
											new QTRuntimeException(e1), mClient,
											"redraw");
								}
							}
							// retry a few times before reporting the error
							if (countRegionErr < 3) {
								if (deferResize)
									doRedrawForQTPlayer = true;
								countRegionErr++;
								QTUtils.reclaimMemory();
								repaint();
								return;
							}
							countRegionErr = 0;
							QTRuntimeException.handleOrThrow(
									new QTRuntimeException(e), mClient,
									"setDisplayBounds");
						} else
							QTRuntimeException.handleOrThrow(
									new QTRuntimeException(e), mClient,
									"setDisplayBounds");
					} finally {
						// The clip saved above is restored even when the retry path returns early.
						if (gw != null && region != null)
							gw.setClip(region);
					}
					// Reached only after a pass without error, which clears the retry count.
					countRegionErr = 0;
				}
			} else {
				doParentLayout();
				repaint();
			}
		}
	}

	/**
	 * With a client, update() does not clear the background. A QTDrawable is painted here only
	 * while deferRedraw is set, and paint clears that flag after drawing.
	 */
	public void update(Graphics g) {
		if (mClient == null)
			super.update(g);
		else if (!(mClient instanceof QTDrawable) || deferRedraw)
			paint(g);
	}

	/**
	 * Sets the visibility of the QTCanvas component. When hidden, a QTDrawable
	 * client is moved to QDGraphics.scratch and the parent is repainted.
	 * 
	 * @param visible
	 *            Determines whether the component is visible (true) or not
	 *            (false).
	 */
	public synchronized void setVisible(boolean visible) {
		// super.setVisible runs first because getPort checks isVisible(). Otherwise the client
		// would be attached to the port that matches the old visibility.
		super.setVisible(visible);

		try {
			if (visible) {
				doSetGWorld(true);
				doParentLayout();
			} else {
				doSetGWorld(false);
				Component parent = getParent();
				if (parent == null)
					return;
				parent.repaint();
			}
		} catch (QTException e) {
			QTRuntimeException.handleOrThrow(new QTRuntimeException(e), mClient,
					"setGWorld");
		}
	}

	/**
	 * Adds a listener that is notified when the client is shown, hidden,
	 * moved or resized.
	 * 
	 * @param componentListener
	 *            The ComponentListener to add.
	 */
	public void addQTClientListener(ComponentListener componentListener) {
		clientListener = AWTEventMulticaster.add(clientListener,
				componentListener);
	}

	/**
	 * Removes a listener from this QT Client Component.
	 * <p>
	 * 
	 * @param componentListener
	 *            The ComponentListener to remove.
	 */
	public void removeQTClientListener(ComponentListener componentListener) {
		clientListener = AWTEventMulticaster.remove(clientListener,
				componentListener);
	}

	/**
	 * Creates the peer, maps the component to a NativeGraphics context and
	 * attaches the client. This method should not be called directly. The
	 * AWT system will call this method whenever your canvas is added to the AWT
	 * container.
	 */
	public synchronized void addNotify() {
		// The peer must exist before NativeGraphics.getContext and addedTo. addDone stops a second
		// addNotify from registering the canvas twice.
		super.addNotify();
		if (addDone)
			return;
		try {
			ng = NativeGraphics.getContext(this);
			if (mClient != null) {
				doSetGWorld(isVisible());
				mClient.addedTo(this); // Peer must exist
				if (isVisible()) {
					if (!isWin) {
						deferRedraw = true;
					} else
						repaint();
				}
			}
			QTSession.addActiveCanvas(this);
		} catch (QTException e) {
			doRemoveClient();
			throw new QTRuntimeException(e);
		}
		addDone = true;
	}

	private boolean addDone = false;

	static {
		// For java.version "1.1.7", major, minor and subminor are 1, 1 and 7, so the flag is set;
		// "1.1.8" leaves it clear. subminor ends up as the last digit found after the minor digit.
		if (QTSession.isCurrentOS(2))
			MRJWorkaroundFlag = false;
		else if (QTSession.isCurrentOS(1)
				|| QTSession.isCurrentOS(4)) {
			String version = System.getProperty("java.version");
			int major = Character.getNumericValue(version.charAt(0));
			int minor = 0;
			int subminor = 0;
			boolean gotMinor = false;
			for (int i = 1; i < version.length(); i++) {
				char c = version.charAt(i);
				if (Character.isDigit(c)) {
					if (!gotMinor) {
						minor = Character.getNumericValue(c);
						gotMinor = true;
					} else {
						subminor = Character.getNumericValue(c);
					}
				}
			}
			if (major == 1 && version.charAt(1) == '.' && minor == 1 && subminor < 8)
				MRJWorkaroundFlag = true;
			else
				MRJWorkaroundFlag = false;
		}
	}

	/**
	 * Detaches the client and releases the native graphics context when the
	 * peer is destroyed. The AWT System calls this method. It should not be
	 * called directly by developers.
	 */
	public synchronized void removeNotify() {
		// Holding the termination lock keeps the session from ending during detach. The finally
		// block always drops the context, clears addDone and removes the peer, even when detaching
		// throws.
		synchronized (QTSession.terminationLock()) {
			if (addDone && QTSession.isInitialized()) {
				try {
					if (mClient != null) {
						doSetGWorld(false);
						mClient.removedFrom(this); // Notify client
					}
					QTSession.removeActiveCanvas(this);
				} catch (QTException e) {
					doRemoveClient();
					throw new QTRuntimeException(e);
				} finally {
					if (QTSession.isCurrentOS(2) && ng != null)
						RemoveContext(ng);
					ng = null;
					addDone = false;
					super.removeNotify();
				}
			} else
				super.removeNotify();
		}
	}

	public String toString() {
		return (new StringBuffer(getClass().getName())).append("_").append(
				numCanvas).append("_").append("[Location=").append(
				getLocation()).append(",Size=").append(getSize()).append("]")
				.toString();
	}

	protected void finalize() throws Throwable {
		try {
			// This releases the context and detaches the client if the peer was never removed.
			removeNotify();
		} finally {
			mClient = null;
		}
		super.finalize();
	}

	private static native void RemoveContext(Object ng);
}
