package app.base;

import app.util.WeakList;

/**
 * The night-mode part of AppCompat: the default night mode and the delegates of the live
 * activities, which apply it.
 */
public abstract class AppCompatDelegate {
    // -100 unspecified (follow the system), 1 day, 2 night
    public static int defaultNightMode = -100;
    public static final Object activeDelegatesLock = new Object();
    public static final WeakList activeDelegates = new WeakList();

    public static void addActiveDelegate(AppCompatDelegate delegate) {
        synchronized (activeDelegatesLock) {
            activeDelegates.add(delegate);
        }
    }

    public static void removeActiveDelegate(AppCompatDelegate delegate) {
        synchronized (activeDelegatesLock) {
            activeDelegates.remove(delegate);
        }
    }
}
