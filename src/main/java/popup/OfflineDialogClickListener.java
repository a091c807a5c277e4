package popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A menu shown in a popup window beside its anchor view (what MenuPopupHelper creates and shows).
 */
public abstract class OfflineDialogClickListener {
    public final PopupWindow window;
    public MenuBuilder menu;
    public View anchorView;
    public MenuPresenterCallback callback;
    public boolean forceShowIcon;
    public int gravity;
    public int horizontalOffset;
    public int verticalOffset;
    // Where the popup grows from when it opens; null uses the anchor.
    public Rect touchBounds;

    public OfflineDialogClickListener(Context context) {
        this.window = new PopupWindow(context);
    }

    public final void setMenu(MenuBuilder menu) {
        this.menu = menu;
    }

    public final void setPresenterCallback(PresenterCallback presenterCallback) {
        this.window.setOnDismissListener(presenterCallback);
    }

    public final void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public final void setCallback(MenuPresenterCallback callback) {
        this.callback = callback;
    }

    public final void setForceShowIcon(boolean forceShowIcon) {
        this.forceShowIcon = forceShowIcon;
    }

    public final void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public final void setFocusable(boolean focusable) {
        this.window.setFocusable(focusable);
    }

    public final void setHorizontalOffset(int horizontalOffset) {
        this.horizontalOffset = horizontalOffset;
    }

    public final void setVerticalOffset(int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public final boolean isShowing() {
        return this.window.isShowing();
    }

    public final void show() {
        this.window.setEpicenterBounds(this.touchBounds);
        this.window.showAsDropDown(this.anchorView, this.horizontalOffset, this.verticalOffset, this.gravity);
    }
}
