package popup;

/**
 * Told by a menu popup about its menus opening and closing.
 */
public interface MenuPresenterCallback {
}
