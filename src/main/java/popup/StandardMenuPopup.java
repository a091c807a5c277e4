package popup;

import android.content.Context;
import android.view.View;

/**
 * The menu popup MenuPopupHelper uses on screens whose smaller side is wide enough.
 */
public final class StandardMenuPopup extends OfflineDialogClickListener {
    public final int defStyleAttr;
    public final boolean overflowOnly;

    public StandardMenuPopup(Context context, View anchorView, int defStyleAttr, boolean overflowOnly) {
        super(context);
        this.anchorView = anchorView;
        this.defStyleAttr = defStyleAttr;
        this.overflowOnly = overflowOnly;
    }
}
