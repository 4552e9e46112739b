package quicktime.sound;

/**
 * Called back by a sound channel when it reaches a callBackCmd.
 */
public interface SoundCallBack {
	void execute(SndChannel chan);
}
