package popup;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * A popup that shows a menu and, beside it, the sub-menus opened from it, in order.
 */
public class CascadingPopup {
    // Runs the delayed hover tasks; each is posted with its menu as token.
    public final Handler handler = new Handler(Looper.getMainLooper());
    // PopupInfo of each shown menu, the root first.
    public final ArrayList showingMenus = new ArrayList();

    public final void show(MenuModel menu) {
        this.showingMenus.add(new PopupInfo(menu));
    }

    // Closing a menu closes the sub-menus shown after it as well.
    public final void close(PopupInfo info) {
        int index = this.showingMenus.indexOf(info);
        if (index >= 0) {
            this.showingMenus.subList(index, this.showingMenus.size()).clear();
        }
    }
}
