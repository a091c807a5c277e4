package agent;

import android.app.AlertDialog;

import com.sysaza.agent.AgentService;

import config.AppConfig;

import agent.request.EventManager;

import app.offline.OfflineBaseTask;

import app.base.ActivityContext;

import util.BitUtils;

import java.time.ZoneId;
import java.util.Date;

/**
 * Periodic offline-mode check. The first call only records a start time. Later calls show or clear
 * a single alert dialog.
 */
public final class OfflineModeChecker extends OfflineBaseTask {
    public static long lastPromptTime;
    public AlertDialog offlineDialog;
    public long firstSeenTime;
    public int promptDelaySeconds;

    public OfflineModeChecker(ActivityContext context) {
        super(context);
    }

    @Override
    public final void checkOfflineMode() {
        Date now = new Date();
        // Midnight today in the system default zone. This serves as the day key for all prompt
        // checks.
        Date today = Date.from(now.toInstant()
                .atZone(ZoneId.systemDefault())
                .toLocalDate()
                .atStartOfDay(ZoneId.systemDefault())
                .toInstant());

        // Initial check
        if (firstSeenTime == 0) {
            // The prompt delay is measured from this first sighting, so no dialog can appear on
            // the first call.
            firstSeenTime = new Date().getTime();

            // Clear any existing dialog
            if (offlineDialog != null) {
                offlineDialog.hide();
                offlineDialog = null;
            }

            return;
        }

        // Pre-check
        boolean isReady = AgentService.getInstance() == null ? false : AgentService.getInstance().isReady();
        if (!isReady) {
            return;
        }

        // If connected, dismiss any existing dialog
        if (!AppConfig.isOfflineMode() && BitUtils.same(AppConfig.connectionState, 3)) {
            // Nulling the field matters because a prompt requires offlineDialog == null, so a
            // later offline spell can build a fresh dialog.
            if (offlineDialog != null) {
                offlineDialog.hide();
                offlineDialog = null;
            }
            return;
        }

        // Only continue while in offline mode and not connected
        if (AppConfig.suspended || !AppConfig.isOfflineMode() || BitUtils.same(AppConfig.connectionState, 2) || AppConfig.shuttingDown || BitUtils.same(AppConfig.connectionState, 3)) {
            return;
        }

        // Prompt at most once a day, and only after a week without a prompt
        if (AppConfig.promptEnabled &&
                AppConfig.nextPromptTime <= today.getTime() &&
                lastPromptTime < today.getTime() &&
                EventManager.canShow() &&
                AppConfig.nextPromptTime < (today.getTime() - 604800000L) &&
                offlineDialog == null &&
                AppConfig.promptEnabled) {

            // For example, with promptDelaySeconds = 30 the dialog waits until 30000 ms after
            // firstSeenTime. The 1000L keeps the product in long.
            if (new Date().getTime() > firstSeenTime + (promptDelaySeconds * 1000L)) {
                // The listener receives today's midnight.
                offlineDialog = new AlertDialog.Builder(activity)
                        .setTitle("Offline Mode Active")
                        .setMessage("This device is in offline mode, you should connect to Wi-Fi when you can.")
                        .setPositiveButton(android.R.string.ok, new OfflineDialogClickListener(this, today.getTime()))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
    }
}
