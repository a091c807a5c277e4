package compat;

import java.util.WeakHashMap;

/**
 * View helpers shared by the compat roles.
 */
public final class ViewSupport {
    // The property animator of each view, kept only while the view lives.
    public static final WeakHashMap viewAnimators = new WeakHashMap();
}
