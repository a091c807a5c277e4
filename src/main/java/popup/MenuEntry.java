package popup;

/**
 * An item of a MenuModel; an item with a sub-menu opens it when hovered.
 */
public class MenuEntry {
    public boolean enabled = true;
    public MenuModel subMenu;
}
