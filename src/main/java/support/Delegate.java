package support;

/**
 * Soft keyboard control for a view's window (LaunchRequest role 7, or compat.InsetsControllerHolder
 * from API 30).
 */
public interface Delegate {
    void hideSoftInput();
}
