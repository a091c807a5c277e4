// Stands in for androidx.coordinatorlayout.widget.CoordinatorLayout: a frame layout whose children carry layout.ChildParams.
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import compat.WindowInsetsWrapper;
import layout.ChildParams;

public class CoordinatorLayout extends FrameLayout {
    // The insets applied last, and whether they leave a status bar background to draw.
    public WindowInsetsWrapper mLastInsets;
    public boolean mDrawStatusBarBackground;

    public CoordinatorLayout(Context context) {
        super(context);
    }

    @Override
    protected ChildParams generateDefaultLayoutParams() {
        return new ChildParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ChildParams generateLayoutParams(AttributeSet attrs) {
        return new ChildParams(this.getContext(), attrs);
    }

    @Override
    protected ChildParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof ChildParams ? (ChildParams) params : new ChildParams(params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof ChildParams;
    }
}
