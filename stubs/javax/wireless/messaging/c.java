package javax.wireless.messaging;

/**
 * Stand-in for the SMS payment callback: l() is called once a payment has gone through.
 */
public interface c {
    void l();
}
