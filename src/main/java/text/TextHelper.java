package text;

import android.widget.TextView;

/**
 * The text view of a LaunchRequest role 17.
 */
public final class TextHelper {
    public final TextView textView;

    public TextHelper(TextView textView) {
        this.textView = textView;
    }
}
