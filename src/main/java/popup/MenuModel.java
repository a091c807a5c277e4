package popup;

/**
 * A menu as the cascading popup shows it; a shown menu is also its hover tasks' callback token.
 */
public class MenuModel {
}
