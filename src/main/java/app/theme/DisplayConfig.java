/*
 * Reads the elevation-overlay settings from theme attributes, along with the display density, once
 * in the constructor and into final fields that callers read directly.
 */
package app.theme;

import config.AppConfig;
import config.RemoteData;

import android.content.Context;

public final class DisplayConfig {

    /**
     * Math.round of this double gives 5 once, when the class is initialised.
     */
    public static final int OVERLAY_ACCENT_COLOR_ALPHA = (int) Math.round(5.1000000000000005);
    public final boolean elevationOverlayEnabled;
    public final int elevationOverlayColor;
    public final int elevationOverlayAccentColor;
    public final int colorSurface;
    public final float displayDensity;

    public DisplayConfig(Context context) {
        // boolean theme attribute, off when not set
        boolean isEnabled = RemoteData.resolveBoolean(
            context, 
            2130969016, 
            false 
        );
        
        // colour theme attributes, 0 when not set
        int overlayColor = AppConfig.resolveInt(
            context, 
            2130969015, 
            0 
        );
        
        int accentColor = AppConfig.resolveInt(
            context, 
            2130969014, 
            0
        );
        
        int surfaceColor = AppConfig.resolveInt(
            context, 
            2130968875, 
            0
        );
        
        // Density is the display's scale factor from the current resources.
        android.util.DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float displayDensity = displayMetrics.density;

        // Every field is final and is assigned only after all lookups are done, so a lookup that
        // throws leaves no object half-built.
        this.elevationOverlayEnabled = isEnabled;
        this.elevationOverlayColor = overlayColor;
        this.elevationOverlayAccentColor = accentColor;
        this.colorSurface = surfaceColor;
        this.displayDensity = displayDensity;
    }
}
