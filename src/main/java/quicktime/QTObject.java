package quicktime;

/**
 * A QTObject is the Java side of an object of the QuickTime host, known to the host by its ID.
 */
public class QTObject {
	private final int id;
	private final Object owner;

	/**
	 * @param id the host's ID of the object
	 * @param owner the object that keeps the host object, or null
	 */
	protected QTObject(int id, Object owner) {
		this.id = id;
		this.owner = owner;
	}

	/**
	 * Returns the host's ID of the object, 0 for null.
	 */
	public static int ID(QTObject object) {
		return (object == null) ? 0 : object.id;
	}
}
