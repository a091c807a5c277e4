package savedstate;

import android.os.Bundle;

/**
 * A part of an activity that saves its state as a Bundle.
 */
public interface SavedStateProvider {
    Bundle saveState();
}
