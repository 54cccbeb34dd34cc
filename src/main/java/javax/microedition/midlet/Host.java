package javax.microedition.midlet;

/**
 * Stand-in for the device host hook that GameView initialises; this port needs no host set-up.
 */
public final class Host {
    /**
     * Does nothing; Platform.getHost hands out one shared instance.
     */
    public void init() {
    }
}
