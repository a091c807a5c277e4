package widget;

import android.widget.EdgeEffect;

// EdgeEffect calls before API 31
public final class EdgeEffectLegacy {

    public static void onPull(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        edgeEffect.onPull(deltaDistance, displacement);
    }
}
