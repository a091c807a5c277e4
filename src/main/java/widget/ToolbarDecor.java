package widget;

import androidx.appcompat.widget.Toolbar;

/**
 * The decor toolbar of an action bar: the toolbar, the display options (8 shows the title) and
 * the title.
 */
public final class ToolbarDecor {
    public final Toolbar toolbar;
    public int displayOptions;
    public boolean titleSet;
    public CharSequence title;

    public ToolbarDecor(Toolbar toolbar, int displayOptions) {
        this.toolbar = toolbar;
        this.displayOptions = displayOptions;
    }
}
