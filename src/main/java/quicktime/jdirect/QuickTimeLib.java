package quicktime.jdirect;

/** Marks a class whose native methods call the QuickTime host. */
public interface QuickTimeLib {
}
