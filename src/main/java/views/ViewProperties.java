package views;

/**
 * The property animator of one view (BackgroundTask mode 3 receives it but reads nothing from it).
 */
public final class ViewProperties {
}
