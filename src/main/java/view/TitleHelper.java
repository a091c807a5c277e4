package view;

import android.view.View;

public final class TitleHelper {
    // The title accessibility services announce for the pane the view belongs to.
    public static void setPaneTitle(View view, CharSequence title) {
        view.setAccessibilityPaneTitle(title);
    }
}
