package callback;

/**
 * Result callbacks in one class whose role is chosen by kind.
 */
public final class ResultCallback implements app.result.ResultCallback {
    public final int kind;

    public ResultCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onResult(Object result) {
        switch (this.kind) {
            case 28:
                // SettingsActivity's launcher: what MainActivity gives back needs no handling.
                break;
        }
    }
}
