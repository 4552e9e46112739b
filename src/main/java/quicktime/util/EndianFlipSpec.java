package quicktime.util;

/**
 * Describes fields of a structure to flip: count fields of size bytes from offset.
 */
public class EndianFlipSpec {
	private final int offset, size, count;

	public EndianFlipSpec(int offset, int size, int count) {
		this.offset = offset;
		this.size = size;
		this.count = count;
	}
}
