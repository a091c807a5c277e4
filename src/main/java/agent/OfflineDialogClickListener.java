package agent;

import android.content.DialogInterface;

public final class OfflineDialogClickListener implements DialogInterface.OnClickListener {
    public final OfflineModeChecker owner;
    public final long dayStart;

    public OfflineDialogClickListener(OfflineModeChecker owner, long dayStart) {
        this.owner = owner;
        this.dayStart = dayStart;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        OfflineModeChecker.lastPromptTime = this.dayStart;
        this.owner.offlineDialog = null;
    }
}
