package widget;

import android.view.MenuItem;

import popup.MenuEntry;
import popup.MenuModel;

/**
 * Told when the pointer enters or leaves an item of a shown menu.
 */
public interface MenuHoverListener {
    void onItemHoverEnter(MenuModel menu, MenuEntry item);

    void onItemHoverExit(MenuModel menu, MenuItem item);
}
