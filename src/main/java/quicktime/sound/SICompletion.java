package quicktime.sound;

/**
 * The completion of an asynchronous recording; execute is called with the block when it ends.
 */
public interface SICompletion {
	void execute(SPB spb);
}
