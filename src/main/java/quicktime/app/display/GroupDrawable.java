package quicktime.app.display;

/** A Drawable that holds other drawables. */
public interface GroupDrawable extends Drawable {
}
