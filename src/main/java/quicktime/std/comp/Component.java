package quicktime.std.comp;

/** A QuickTime component. */
public class Component {
}
