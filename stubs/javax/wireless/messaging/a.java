package javax.wireless.messaging;

/**
 * Stand-in for the SMS payment service, which can't be had here. It answers unpaid: a request
 * never reports success unless a test has called answerPaid(true).
 */
public final class a {
    private static boolean paid;
    private final c listener;

    public a(c listener) {
        this.listener = listener;
    }

    /** For tests only: makes the following requests succeed. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    /** Sends the payment request for the given content id. */
    public void a(int contentId) {
        if (paid) {
            listener.l();
        }
    }
}
