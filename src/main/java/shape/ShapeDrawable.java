package shape;

/**
 * A shape drawn from its ShapeState.
 */
public class ShapeDrawable {
    public ShapeState state;
    // Elevation the shape is drawn at: its own plus its parents'
    public float z;

    public void updateElevation() {
        z = state.elevation + state.parentElevation;
    }
}
