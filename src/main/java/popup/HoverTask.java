package popup;

import agent.request.LaunchRequest;

/**
 * Runs 200 ms after the pointer entered a menu item: closes the menu shown after the hovered one
 * and opens the item's sub-menu.
 */
public final class HoverTask implements Runnable {
    // The hover listener, a LaunchRequest whose target is the CascadingPopup.
    public final LaunchRequest listener;
    public final PopupInfo next;
    public final MenuEntry item;
    public final MenuModel menu;

    public HoverTask(LaunchRequest listener, PopupInfo next, MenuEntry item, MenuModel menu) {
        this.listener = listener;
        this.next = next;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public final void run() {
        CascadingPopup popup = (CascadingPopup) this.listener.target;
        if (this.next != null) {
            popup.close(this.next);
        }
        if (this.item.enabled && this.item.subMenu != null) {
            popup.show(this.item.subMenu);
        }
    }
}
