package layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Layout parameters of a CoordinatorLayout child.
 */
public class ChildParams extends FrameLayout.LayoutParams {
    // The child's behaviour (a SwipeDismissBehavior or another), or null.
    public Object behavior;

    public ChildParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildParams(int width, int height) {
        super(width, height);
    }

    public ChildParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
