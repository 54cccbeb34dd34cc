package javax.microedition.media;

/**
 * Base class for playback; the flag is shared by every player.
 */
public abstract class Player {
  // When set, requests to start playback are ignored.
  static boolean muted = false;
}
