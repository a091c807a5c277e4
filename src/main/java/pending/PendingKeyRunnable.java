package pending;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;

/**
 * Runnables merged into one class; kind picks the role. Kind 9 scrolls a settings list until the
 * row of the preference with the given key is in view, as a list's scrollToPosition does (the
 * fragment runs it at once, or keeps it until its list exists).
 */
public final class PendingKeyRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final String key;

    public PendingKeyRunnable(int kind, Object owner, String key) {
        this.kind = kind;
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 9:
                LinearLayout list = ((PreferenceFragmentCompat) owner).list;
                PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) list.getTag();
                // A key not shown on the screen leaves the list where it is; a row already in view
                // too.
                int position = adapter.positionOf(key);
                if (position >= 0) {
                    ScrollView scroll = (ScrollView) list.getParent();
                    View row = list.getChildAt(position);
                    if (row.getTop() < scroll.getScrollY()) {
                        scroll.scrollTo(0, row.getTop());
                    } else if (row.getBottom() > scroll.getScrollY() + scroll.getHeight()) {
                        scroll.scrollTo(0, row.getBottom() - scroll.getHeight());
                    }
                }
                return;
        }
    }
}
