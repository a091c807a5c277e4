package shape;

import app.theme.DisplayConfig;

/**
 * The state a ShapeDrawable draws from: the theme's display config and elevations.
 */
public final class ShapeState {
    public DisplayConfig displayConfig;
    public float elevation;
    // Summed elevation of the views above the one drawn
    public float parentElevation;
}
