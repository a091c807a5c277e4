package callback;

/**
 * Runs after a response has been delivered to its request.
 */
public interface PostAction extends Runnable {
}
