package app.state;

import android.content.Context;
import android.content.Intent;

import app.result.ActivityResultData;

/**
 * The contract of an activity-result launcher, chosen by kind: how the input becomes the intent
 * and how the result comes back. Every caller uses 2 (start an activity for its result).
 */
public final class RequestContract {
    public final int kind;

    public RequestContract(int kind) {
        this.kind = kind;
    }

    public final Intent createIntent(Context context, Intent input) {
        switch (this.kind) {
            case 2:
                return input;
            default:
                throw new IllegalStateException("No contract " + this.kind);
        }
    }

    public final Object parseResult(int resultCode, Intent data) {
        switch (this.kind) {
            case 2:
                return new ActivityResultData(resultCode, data);
            default:
                throw new IllegalStateException("No contract " + this.kind);
        }
    }
}
