package javax.microedition.c;

/**
 * Base class for playback; the flag is shared by every player.
 */
public abstract class a {
  // When set, requests to start playback are ignored.
  static boolean a_2 = false;
}
