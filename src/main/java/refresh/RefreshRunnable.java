package refresh;

import com.sysaza.agent.SettingsFragment;

/**
 * Runnables merged into one class; kind picks the role. Kind 2 is the settings screen's refresh
 * loop, started by SettingsFragment.scheduleRefresh: it updates the summaries (and shows a pending
 * dialog), then schedules itself again after the same delay while the fragment is attached.
 */
public final class RefreshRunnable implements Runnable {
    public final int delayMs;
    public final int kind;
    public final Object owner;

    public RefreshRunnable(int delayMs, int kind, Object owner) {
        this.delayMs = delayMs;
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                SettingsFragment fragment = (SettingsFragment) owner;
                fragment.updateSummaries();
                if (fragment.isAdded()) {
                    fragment.scheduleRefresh(delayMs);
                }
                return;
        }
    }
}
