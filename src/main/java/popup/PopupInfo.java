package popup;

/**
 * One menu shown by a cascading popup.
 */
public final class PopupInfo {
    public final MenuModel menu;

    public PopupInfo(MenuModel menu) {
        this.menu = menu;
    }
}
