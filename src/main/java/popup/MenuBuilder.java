package popup;

/**
 * The menu a MenuPopupHelper shows.
 */
public class MenuBuilder {
}
