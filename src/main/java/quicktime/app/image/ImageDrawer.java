package quicktime.app.image;

import quicktime.app.display.Drawable;

/** A Drawable that draws an image. */
public interface ImageDrawer extends Drawable {
}
