package agent;

import android.content.DialogInterface;

public final class OfflineDialogClickListener implements DialogInterface.OnClickListener {
    public final OfflineModeChecker owner;
    public final long value;

    public OfflineDialogClickListener(OfflineModeChecker owner, long value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        OfflineModeChecker owner = this.owner;

        OfflineModeChecker.lastPromptTime = this.value;
        owner.offlineDialog = null;
    }
}
