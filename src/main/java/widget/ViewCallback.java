package widget;

/**
 * Marks a class that receives view drag callbacks.
 */
public interface ViewCallback {
}
