package callback;

/**
 * The web screen's name for a MessageCallback.
 */
public interface HandlerCallback extends MessageCallback {
}
