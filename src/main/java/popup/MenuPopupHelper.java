package popup;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sysaza.agent.R;

public class MenuPopupHelper {
    public final Context context;
public final PresenterCallback presenterCallback;
public MenuPresenterCallback callback;
public final int defStyleAttr;
public boolean forceShowIcon;
public int gravity;
public final MenuBuilder menu;
public PopupWindow.OnDismissListener onDismissListener;
public final boolean overflowOnly;
public OfflineDialogClickListener popup;
public View anchorView;

public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView, boolean overflowOnly, int defStyleAttr, int defStyleRes) {
    super();
    this.gravity = Gravity.START;
    this.presenterCallback = new PresenterCallback(this);
    this.context = context;
    this.menu = menu;
    this.anchorView = anchorView;
    this.overflowOnly = overflowOnly;
    this.defStyleAttr = defStyleAttr;
}

public final OfflineDialogClickListener getPopup() {
OfflineDialogClickListener popup;
if(this.popup == null) {
    Display display = ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    Point size = new Point();
    display.getRealSize(size);
    // The popup type depends on the smaller side of the screen
    if(Math.min(size.x, size.y) >= this.context.getResources().getDimensionPixelSize(R.dimen.cascading_menus_min_smallest_width)) {
        popup = new StandardMenuPopup(this.context, this.anchorView, this.defStyleAttr, this.overflowOnly);
    }
    else {
        popup = new CascadingMenuPopup(this.context, this.menu, this.anchorView, this.defStyleAttr, this.overflowOnly);
    }

    popup.setMenu(this.menu);
    popup.setPresenterCallback(this.presenterCallback);
    popup.setAnchorView(this.anchorView);
    popup.setCallback(this.callback);
    popup.setForceShowIcon(this.forceShowIcon);
    popup.setGravity(this.gravity);
    this.popup = popup;
}

return this.popup;
}

public final boolean isShowing() {
OfflineDialogClickListener popup = this.popup;
boolean showing = false;
if(popup != null && popup.isShowing()) {
    showing = true;
}

return showing;
}

public void onDismiss() {
this.popup = null;
if(this.onDismissListener != null) {
    this.onDismissListener.onDismiss();
}
}

public final void showAt(int xOffset, int yOffset, boolean requestFocus, boolean focusable) {
    OfflineDialogClickListener popup = this.getPopup();
    popup.setFocusable(focusable);
    if(requestFocus) {
        int absoluteGravity = Gravity.getAbsoluteGravity(this.gravity, this.anchorView.getLayoutDirection());
        if((absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
            xOffset -= this.anchorView.getWidth();
        }

        popup.setHorizontalOffset(xOffset);
        popup.setVerticalOffset(yOffset);
        // 48dp square centred on the offset point
        int halfSize = (int)(this.context.getResources().getDisplayMetrics().density * 48.0F / 2.0F);
        popup.touchBounds = new Rect(xOffset - halfSize, yOffset - halfSize, xOffset + halfSize, yOffset + halfSize);
    }

    popup.show();
}
}
