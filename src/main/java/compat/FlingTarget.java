package compat;

/**
 * A view that can be flung by motion events other than touch.
 */
public interface FlingTarget {
    boolean startFling(float velocity);

    void stopFling();

    float getScrollFactor();
}
