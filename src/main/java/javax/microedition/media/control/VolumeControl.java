package javax.microedition.media.control;

/**
 * J2ME-style volume control of a Player.
 */
public interface VolumeControl {
	/** Sets the volume in percent, 0 to 100. */
	void setLevel(int level);
}
