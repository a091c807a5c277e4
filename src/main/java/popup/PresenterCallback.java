package popup;

import android.widget.PopupWindow;

/**
 * A MenuPopupHelper's own dismiss listener on its popup: the helper forgets the popup.
 */
public final class PresenterCallback implements PopupWindow.OnDismissListener {
    public final MenuPopupHelper helper;

    public PresenterCallback(MenuPopupHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onDismiss() {
        this.helper.onDismiss();
    }
}
