package app.ui;

/**
 * What a button of a screen does; buttonId names the button it is bound to.
 */
public abstract class ButtonAction {
    public final int buttonId;

    public ButtonAction(int buttonId) {
        this.buttonId = buttonId;
    }

    public abstract void performAction();
}
