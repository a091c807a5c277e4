package core;

import android.widget.LinearLayout;

/**
 * MainActivity's containers: the actions, the connecting status and the settings buttons.
 */
public final class LayoutRefs {
    public LinearLayout actionContainer;
    public LinearLayout statusContainer;
    public LinearLayout settingsContainer;
}
