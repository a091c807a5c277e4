package app.result;

import android.content.Intent;

/**
 * What an activity started for a result gave back.
 */
public final class ActivityResultData {
    public final int resultCode;
    public final Intent data;

    public ActivityResultData(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
