// Stands in for androidx.core.widget.NestedScrollView: a vertical scroll frame with fling by velocity.
package androidx.core.widget;

import android.content.Context;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.OverScroller;

public class NestedScrollView extends FrameLayout {
    public final OverScroller mScroller;

    public NestedScrollView(Context context) {
        super(context);
        this.mScroller = new OverScroller(context);
    }

    // Starts a fling of the content from the current scroll position, kept within the content.
    public void fling(int velocityY) {
        if (this.getChildCount() > 0) {
            int viewport = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
            int maxY = Math.max(0, this.getChildAt(0).getHeight() - viewport);
            this.mScroller.fling(this.getScrollX(), this.getScrollY(), 0, velocityY, 0, 0, 0, maxY, 0, 0);
            this.postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        if (this.mScroller.computeScrollOffset()) {
            this.scrollTo(this.getScrollX(), this.mScroller.getCurrY());
            this.postInvalidateOnAnimation();
        }
    }

    // Pixels scrolled per unit of a scroll axis: the theme's preferred list item height.
    public float getVerticalScrollFactorCompat() {
        TypedValue value = new TypedValue();
        this.getContext().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, value, true);
        return value.getDimension(this.getContext().getResources().getDisplayMetrics());
    }
}
