package javax.microedition.media;

/**
 * J2ME-style media error, declared by Player.start and Player.stop.
 */
public class MediaException extends Exception {
}
