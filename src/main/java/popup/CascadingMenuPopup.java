package popup;

import android.content.Context;
import android.view.View;

/**
 * The menu popup MenuPopupHelper uses on narrow screens; it is given its menu when made.
 */
public final class CascadingMenuPopup extends OfflineDialogClickListener {
    public final int defStyleAttr;
    public final boolean overflowOnly;

    public CascadingMenuPopup(Context context, MenuBuilder menu, View anchorView, int defStyleAttr, boolean overflowOnly) {
        super(context);
        this.menu = menu;
        this.anchorView = anchorView;
        this.defStyleAttr = defStyleAttr;
        this.overflowOnly = overflowOnly;
    }
}
