package futures;

/**
 * Does the work for one input and returns its outcome or a marker.
 */
public interface WorkListener {
    Object doWork(WorkInput input);
}
