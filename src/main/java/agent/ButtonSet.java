package agent;

import android.widget.Button;

/**
 * MainActivity's buttons; buttons holds the four that stay hidden until the status is known.
 */
public final class ButtonSet {
    public Button mainButton;
    public Button reconnectButton;
    public Button relaunchButton;
    public Button menuButton;
    public Button networkButton;
    public Button optionsButton;
    public Button[] buttons;
}
