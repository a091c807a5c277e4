/*
 * Drives one request to open an app on the device. It checks whether the requested package is
 * installed at the wanted version, downloads and installs its APK when needed, then starts the app
 * and closes itself once the event reporter is stopped. openLauncher starts the activity with the
 * request's bundle, and onCreate parses that bundle into launchParams and starts with
 * checkInstallState, or with checkForUpdates for a forced update. Progress lives in the int field
 * state: each step sets it, and later steps, onResume and posted ActivityAction callbacks read it
 * to pick up where the flow left off. ApkDownloadTask and ApkInstallTask run the slow work, and
 * updateProgress turns their own state fields into status text, progress bar and buttons.
 */
package com.sysaza.agent;

import logging.ErrorLogger;

import callback.PermissionResultCallback;

import app.state.RequestContract;

import agent.ActivityAction;
import agent.ActivityClickListener;
import agent.ApkDownloadTask;
import agent.ApkInstallTask;
import agent.BaseActivity;
import agent.LaunchException;
import agent.request.LaunchRequest;
import agent.task.EventReporter;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.activity.result.ActivityResultLauncher;

import app.base.ActionBarDelegate;

import app.headset.HeadsetProfile;

import app.util.AgentUtils;

import widget.ToolbarDecor;
import view.TitleHelper;

import tasks.InstallRunnable;

import tasks.DelayedInstallCheck;

import config.AppConfig;
import config.RemoteData;

import util.BitUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.time.Instant;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLaunchActivity extends BaseActivity {
    public static final String TAG = "NWAGENT-LAUNCHER";
    /**
     * Set by launchTargetApp from the request, and static so the values outlast this activity
     * instance.
     */
    public static String launchId;
	public static String targetPackage;
	public static String launchModule;
	public static String storeKey;

	/**
	 * Weak references, so these statics never keep a context, reporter or activity from being
	 * collected; get() returns null once the object is gone.
	 */
	public static WeakReference<Context> appContext = new WeakReference<>(null);
	public static WeakReference<EventReporter> eventTaskRef = new WeakReference<>(null);
    public static WeakReference<AppLaunchActivity> currentActivity = new WeakReference<>(null);

    /**
     * Built from the intent extras in onCreate; its target is the Bundle that every keyFor lookup
     * in this class reads.
     */
    public LaunchRequest launchParams;

    /**
     * Created by startDownload and by startInstallation or updateProgress; updateProgress calls
     * release once a task reaches a final state.
     */
    public ApkDownloadTask downloader;
    public ApkInstallTask installer;

    public Button primaryButton;
    public Button secondaryButton;
    public TextView statusText;
    public ProgressBar progressBar;

    /**
     * Holds only the handler from the latest scheduleStateCheck call.
     */
    public Handler handler;
    /**
     * Set by showMessage together with the visible button; null when no button is shown.
     */
    public Runnable pendingAction = null;

    // step of the launch flow; starts at 1, 9 marks a failure
    public int state = 1;
    /**
     * Deadline in epoch milliseconds for the agent service wait in checkInstallState; 0 means no
     * wait has started yet.
     */
    public long serviceWaitUntil = 0;

    /**
     * Filled in by launchTargetApp from the request; null until a launch happens.
     */
    public static String launchTime = null;
    public static String appBuild = null;
    public static String appVersion = null;
    public static String installId = null;
    public static String userId = null;
    public static String locale = null;
    public static String launchGuid = null;
    public static String aceToken = null;
    public static String currentSession = null;

    /**
     * Only a weak reference is kept here, so the reporter stays reachable through getEventTask
     * only while something else holds it strongly.
     */
    public static void setEventTask(EventReporter task) { eventTaskRef = new WeakReference<>(task); }
    public static EventReporter getEventTask() { return eventTaskRef.get(); }

    public final HeadsetProfile packageHelper = HeadsetProfile.getInstance();

    /**
     * Rejects an invalid request by logging it and returning, so no activity is started for it.
     */
    static public void openLauncher(Context ctx, LaunchRequest request) {
        // The request's target must be a Bundle; it is parsed and validated again before anything
        // starts.
        Bundle b = (Bundle)request.target;
		try {
			request = LaunchRequest.fromBundle(b);
            request.validate();
		}
		catch (Exception e) {
			Log.e("NWAGENT-LAUNCHER", e.getMessage());
			return;
		}

        final String displayName = request.getDisplayName();
        final String activityName = AppLaunchActivity.class.getName();

        Log.i("NWAGENT-LAUNCHER", "Opening launcher for " + displayName);
        // CATEGORY_LAUNCHER is passed as the action string; the explicit class name below is what
        // selects this activity.
        Intent intent = new Intent(Intent.CATEGORY_LAUNCHER);
        intent.setClassName("com.sysaza.agent", activityName);
        // CLEAR_TOP removes any activities above an existing instance of this activity in its
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The original bundle is forwarded, not the re-parsed request, so onCreate parses the same
        // extras again.
        intent.putExtras(b);
        ctx.startActivity(intent);
    }

    /**
     * Starts the requested app at most once: state 8 means it was already started, and a repeat
     * call returns at once.
     */
    public final void launchTargetApp() throws LaunchException {
		if (BitUtils.same(state, 8))
			return;

		// State 7 marks the launch in progress; it stays at 7 if a LaunchException is thrown
		// below.
		state = 7;

        targetPackage = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(2));
        Intent intent;

        String launchActivity = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(4));
        // With no activity name, the package's default launch entry is used, and null there means
        // the package has none or is not installed.
        if (launchActivity == null) {
            intent = getPackageManager().getLaunchIntentForPackage(targetPackage);
            if (intent == null)
                throw new LaunchException("Could not start application.");
        }
        else {
            // With a name, the component is set directly and not checked here; a wrong name only
            // shows up at startActivity.
            intent = new Intent(Intent.CATEGORY_LAUNCHER);
            intent.setClassName(targetPackage, launchActivity);
        }

        final String SESSION_ID = "NW_SESSION";
        SharedPreferences sp = getSharedPreferences("com.NextWorld.NextWorldMenu.v2.playerprefs", MODE_PRIVATE);
        // The session counter is kept as text and starts at "0" when absent; parseInt throws
        // NumberFormatException if the stored text is not an integer.
        String sessionId = sp.getString(SESSION_ID, "0");
        int iSessionId = Integer.parseInt(sessionId);

        launchId = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(1));
        launchTime = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(3));
        userId = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(9));
        installId = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(7));
        appBuild = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(6));
        appVersion = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(5));
        locale = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(8));
        launchGuid = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(10));
        // Both identifiers fall back to a fixed default when the request omits them.
        if (launchGuid == null)
            launchGuid = "00000000-0000-0000-0000-000000000000";

        aceToken = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(11));
        if (aceToken == null)
            aceToken = "00000000-0000-0000-0000-000000000000";

        // This is the next session number: a stored "41" gives "42", which is written back below
        // with apply(), saving asynchronously.
        currentSession = Integer.toString(iSessionId + 1);
        launchModule = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(15));
        storeKey = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(16));

        Context ctx = getApplicationContext();
        appContext = new WeakReference<>(ctx);

		SharedPreferences.Editor editor = sp.edit();
		editor.putString(SESSION_ID, currentSession); //Remember session id
		editor.apply();

        // A package whose lower-cased name starts with the agent's own prefix gets no event
        // reporter. A null package is not treated as the agent's own, so reporting still starts
        // for it.
        boolean isApp = targetPackage != null && targetPackage.toLowerCase(Locale.getDefault()).startsWith("com.sysaza");
        if (!isApp && !AppConfig.disableEventReporting) {
            // The reporter starts with every field cleared; the second setEventTask only wraps the
            // same object in a new weak reference.
            EventReporter eventTask = new EventReporter();
            eventTask.startTime = Instant.EPOCH;
            eventTask.started = false;
            eventTask.agentWorker = null;
            eventTask.workerThread = null;
            eventTask.stopRequested = false;
            eventTask.packageName = null;
            eventTask.launchId = null;
            eventTask.launchTime = null;
            eventTask.userId = null;
            eventTask.installId = null;
            eventTask.appBuild = null;
            eventTask.appVersion = null;
            eventTask.locale = null;
            eventTask.launchGuid = null;
            eventTask.aceToken = null;
            eventTask.sessionId = null;
            eventTask.lastEvent = null;
            eventTask.eventCount = 0;
            setEventTask(eventTask);
            getEventTask().start();
            setEventTask(getEventTask());
        }

        // A running marker is created only when the agent is device owner and the package is
        // installed.
        if (HeadsetProfile.isDeviceOwner() && AgentUtils.isPackageInstalled(this, targetPackage))
            HeadsetProfile.createRunningMarker(targetPackage);

        // The literal text "null" counts as missing. A kept value is stored under a launch_ key so
        // the loop below forwards it.
        if (launchModule != null && !launchModule.equals("null"))
            launchParams.putValue("launch_" + "launchModule", launchModule);

        if (storeKey != null && !storeKey.equals("null"))
            launchParams.putValue("launch_" + "storeKey", storeKey);

        // setFlags replaces every earlier flag on the intent with NEW_TASK alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // pass on every "launch_" entry of the request without its prefix
        Bundle extras = new Bundle();
        // For example, launch_storeKey is forwarded as storeKey, since 7 is the length of launch_;
        // other keys are skipped, and a value that is not a String arrives as null.
        for (String key : ((Bundle) launchParams.target).keySet()) {
            String name;
            if (key != null && key.startsWith("launch_"))
                name = key.substring(7);
            else
                name = null;
            if (name != null)
                extras.putString(name, ((Bundle) launchParams.target).getString(key));
        }
		intent.putExtras(extras);
        // State 8 is set before startActivity, so any check that runs afterwards treats the launch
        // as done.
        state = 8;
        startActivity(intent);
    }

    /**
     * Installs an APK that is already saved in the downloads folder, using the file name stored
     * under keyFor(18); a missing name ends at state 9.
     */
    public final void startInstallation() {
        state = 5;

        String pkg = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(2));
		String filename = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(18));
		if (filename == null)
        {
			state = 9;
			showErrorMessage("Application could not be installed due to an internal error (APK path missing).");
			return;
		}

        // AgentService.getInstance() must return a live service here; the downloads folder is
        // created on first use.
        File dir = AgentService.getInstance().getExternalFilesDir(null);
        File downloadsDir = new File(dir, "downloads");
        if (!downloadsDir.exists())
            downloadsDir.mkdirs();

        File file = new File(downloadsDir, filename);
        // Refuses a name that resolves outside downloads; for example, ../a.apk would land beside
        // the folder, not in it.
        if (!isInsideFolder(downloadsDir, file)) {
			state = 9;
			showErrorMessage("Application could not be installed due to an internal error (APK path invalid).");
			return;
		}
        String savePath = file.getAbsolutePath();
        installer = new ApkInstallTask(this, this, pkg, savePath);
        // The install runs through the task's executor; updateProgress later reads installer.state
        // to report the outcome.
        installer.executor.execute(new InstallRunnable(16, installer));
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. The trailing
     * separator keeps /x/downloads2/a.apk from matching the base /x/downloads, and the base folder
     * itself fails too. Any IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * Only states 4 (download) and 5 (install) are handled here; in any other state the method
     * just hides the progress bar.
     */
    public final void updateProgress(){
		if (BitUtils.same(4, state)) {
            ApkDownloadTask download = downloader;
            if (download == null) {
                Log.e("NWAGENT-LAUNCHER", "downloader is null");
                return;
            }

			progressBar.setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(false);
			// Sizes are whole megabytes by integer division: 157,286,400 bytes gives 150, and
			// anything under 1 MB gives 0.
			progressBar.setMax((int)(downloader.totalBytes / 1024 / 1024));
			progressBar.setProgress((int)(downloader.bytesRead / 1024 / 1024));

			// A download counts as underway once the task state is at least 2 and, while it is
			// still 2, at least 1 MB has arrived. For example, state 2 with 600 KB read still
			// shows Preparing.
			boolean isDownloadUnderway =
				BitUtils.compare(download.state, 2) >= 0 && (!BitUtils.same(downloader.state, 2) || ((int) (downloader.bytesRead / 1024 / 1024)) >= 1);
			if (!isDownloadUnderway) {
				state = 4;
				showMessage("Preparing to download...", null, null, false);
			}
			else if (BitUtils.same(downloader.state, 2)) {
				state = 4;
				download = downloader;
				int downloadedMb = (int) (download.bytesRead / 1024 / 1024);
				int totalMb = (int) (download.totalBytes / 1024 / 1024);
				// The error layout is used here, so a Cancel button is offered while the download
				// runs.
				showErrorMessage(String.format(Locale.getDefault(), "Downloading... %dmb/%dmb", downloadedMb, totalMb));
			}
			else if (BitUtils.same(downloader.state, 3)) {
				// With the download finished, state moves to 5, an installer is built for the
				// saved file, and ActivityAction code 2 is posted to the main thread after 100 ms.
				state = 5;
				StringBuilder sb = new StringBuilder("Installing ");
                final String name;
                // Throws NullPointerException if the request has no package. The library package
                // gets a fixed display name, and every other package shows the keyFor(1) value.
                if (((Bundle) launchParams.target).getString(LaunchRequest.keyFor(2)).equals("com.NextWorld.NextWorldMenu"))
                    name = "the Bluefield Experience Library";
                else
                    name = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(1));

                showMessage(ErrorLogger.appendAndBuild(sb, name, "..."), null, null, false);
                installer = new ApkInstallTask(this, this, ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(2)), downloader.savePath);
				new Handler(Looper.getMainLooper()).postDelayed(new ActivityAction(this, 2), 100);
			}
			else if (BitUtils.same(downloader.state, 4)) {
				// On failure, state moves to 9 and a Retry button is shown together with the
				// secondary button.
				state = 9;
				String message = launchParams.getDisplayName() + " could not be installed.";
				if (downloader.error != null) {
					message += "\n" + downloader.error.getMessage();

					// When there is a cause, only its message is logged; otherwise the whole error
					// goes to ErrorLogger.
					Throwable err = downloader.error.getCause();
					if (err != null)
						Log.e("NWAGENT-LAUNCHER", "Install failed: " + err.getMessage());
					else
						ErrorLogger.logError(downloader.error, new StringBuilder("Install failed: "), "NWAGENT-LAUNCHER");
				}
				else
					Log.e("NWAGENT-LAUNCHER", "Install failed for an unknown reason");

				showMessage(message, "Retry", new ActivityAction(this, 3), true);
			}

            // release is called once the download task reaches state 3, 4 or 5; the downloader
            // field itself keeps its reference.
            if (BitUtils.same(downloader.state, 3) || BitUtils.same(downloader.state, 4) || BitUtils.same(downloader.state, 5))
                downloader.release();

			return;
		}

		boolean isInstallerActive = BitUtils.same(5, state);
		if (!isInstallerActive){
			progressBar.setVisibility(View.GONE);
			return;
		}
		// Hidden while the agent is device owner and shown otherwise, as an indeterminate bar.
		progressBar.setVisibility(HeadsetProfile.isDeviceOwner() ? View.GONE : View.VISIBLE);
		progressBar.setIndeterminate(true);

        ApkInstallTask install = installer;
        if (install == null) {
            Log.e("NWAGENT-LAUNCHER", "installer is null");
            return;
        }

		// Install task state 3 counts as success.
		boolean ok = BitUtils.same(install.state, 3);
		if (!ok) {
			// a device owner may already see the new library version before the installer reports success
			try {
				// Any exception in this extra check, including a missing package value, leaves ok
				// false.
				if (HeadsetProfile.isDeviceOwner() && ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(2)).equals("com.NextWorld.NextWorldMenu") == true)
					ok = (packageHelper.getPackageVersion(getApplicationContext(), "com.NextWorld.NextWorldMenu") != null);
			}
			catch (Exception e) {}
		}

		if (ok) {
            // Installing the agent's own package ends at state 6 with a Done button.
            if (((Bundle) launchParams.target).getString(LaunchRequest.keyFor(2)).equals("com.sysaza.agent")) {
                showMessage("Installation Succeeded", "Done", new ActivityAction(this, 0), false);
                state = 6;
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setIndeterminate(true);
				StringBuilder sb = new StringBuilder("Installing ");
                final String name;
                if (((Bundle) launchParams.target).getString(LaunchRequest.keyFor(2)).equals("com.NextWorld.NextWorldMenu"))
                    name = "the Bluefield Experience Library";
                else
                    name = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(1));

				showMessage(ErrorLogger.appendAndBuild(sb, name, "..."), null, null, false);
            }
            else {
				// Earlier releases move to state 6; for packages other than the library and the
				// agent, ActivityAction code 6 is posted after 500 ms.
				showMessage("Installation Succeeded", "Done", new ActivityAction(this, 0), false);
				state = 6;
				if (!((Bundle) launchParams.target).getString(LaunchRequest.keyFor(2)).equals("com.NextWorld.NextWorldMenu") &&
                    !((Bundle) launchParams.target).getString(LaunchRequest.keyFor(2)).equals("com.sysaza.agent")) {
						new Handler(Looper.getMainLooper()).postDelayed(new ActivityAction(this, 6), 500);
				}
			}
		}
        else if (installer.error != null || BitUtils.same(installer.state, 5)) {
            state = 9;
            if (!getPackageManager().canRequestPackageInstalls()) {
                showErrorMessage("Installation Failed - This device does not have install permissions");
            }
            else {
                showErrorMessage("Installation Failed - Unknown Reason");
            }
        }

		// release runs only after the message has been chosen, and only on success, error or state
		// 5.
		if (BitUtils.same(installer.state, 3) || installer.error != null || BitUtils.same(installer.state, 5))
			installer.release();
    }

    /**
     * A null btnText hides both buttons. Otherwise the primary button shows btnText, and the
     * secondary is shown only when showSecondary is true. action replaces pendingAction even when
     * it is null.
     */
    public final void showMessage(String text, String btnText, Runnable action, boolean showSecondary) {
        statusText.setText(text);
        if (btnText != null) {
            primaryButton.setText(btnText);
            primaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setVisibility(showSecondary ? View.VISIBLE : View.GONE);
         }
        else {
            primaryButton.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.GONE);
        }
        pendingAction = action;
    }

    /**
     * Shows a Cancel button bound to ActivityAction code 5, with no secondary button.
     */
    public final void showErrorMessage(String text) {
        showMessage(text, "Cancel", new ActivityAction(this, 5), false);
    }

    /**
     * Removes everything posted through the previous handler, then posts ActivityAction code 1 on
     * a new main-thread handler, so only the latest scheduled check stays pending.
     */
    public final void scheduleStateCheck(int delayMs) {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new ActivityAction(this, 1), delayMs);
	}

    /**
     * Below state 2 it decides whether an install is needed; in state 6 it verifies; in state 8 it
     * stops the event reporter and finishes. Other states do nothing.
     */
    public final void checkInstallState() {
        if (BitUtils.compare(state, 2) < 0) {
            final String pkg = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(2));
            final String latestVersion = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(5));
            String currentVersion = null;

            try {
                if (AgentUtils.isPackageInstalled(this, pkg)) {
                    currentVersion = AgentUtils.getVersion(pkg);
                    // If the package is installed but has no recorded version, the request's
                    // version is recorded and versions are reloaded before reading again.
                    if (currentVersion == null) {
                        AgentUtils.recordVersion(this, pkg, latestVersion);
                        AgentUtils.loadVersions(this, null);
                        currentVersion = AgentUtils.getVersion(pkg);
                    }
                }
            } catch (Exception e) {
                // An exception here leaves currentVersion null, which counts as not installed.
                Log.e("NWAGENT-LAUNCHER", "No version for " + pkg);
            }

            // An install is needed when no version is known, on a forced update, or when the
            // current version compares lower than the request's; a null request version skips that
            // comparison.
            boolean installRequired = (currentVersion == null);
            if (launchParams.isForceUpdate())
                installRequired = true;
            if (!installRequired && latestVersion != null && AgentUtils.compareVersions(currentVersion, latestVersion) < 0)
                installRequired = true;

            if (installRequired) {
                this.state = 3;
                showMessage(launchParams.getDisplayName() + " needs to be installed to proceed.", "Download and Install", new ActivityAction(this, 4), true);
            }
            else {
                // Setting state 6 and calling again lands in the state-6 branch, which goes on to
                // verifyInstallation.
                this.state = 6;
                checkInstallState();
            }
        }
        else {
            if (BitUtils.same(state, 6)) {
                verifyInstallation();
                return;
            }

            if (BitUtils.same(state, 8)) {
                // State drops to 1 while this branch decides, and goes back to 8 only while
                // waiting for the service.
                state = 1;

                // request agent service, waiting for up to 5 seconds for the service to be created
                AgentService agent = null;
				if (getEventTask() != null) {
                    agent = AgentService.getInstance();
                    if (agent == null) {
                        // checked again each second, so the main thread can create the service meanwhile
                        if (serviceWaitUntil == 0)
                            serviceWaitUntil = System.currentTimeMillis() + 5000;
                        // The deadline is set on the first miss and never cleared; a miss at time
                        // t retries each second until t+5000 ms.
                        if (System.currentTimeMillis() < serviceWaitUntil) {
                            state = 8;
                            new Handler(Looper.getMainLooper()).postDelayed(this::checkInstallState, 1000);
                            return;
                        }
					}

					// Once the deadline has passed without a service, the reporter reference is
					// dropped without stopping it, and the activity closes.
					if (agent == null) {
						Log.e("NWAGENT-LAUNCHER", "Unable to get agent service reference");
						setEventTask(null);
						finish();
                        return;
					}
				}
				else {
					// With no event reporter, there is nothing to stop, so the activity just
					// finishes.
					finish();
                    return;
				}

                // The reporter is stopped; the finally block clears it and finishes the activity
                // even if stop throws.
                if (getEventTask() != null) {
                    try {
                        getEventTask().stop();
                    }
					catch(Exception e)
					{
						Log.e("NWAGENT-LAUNCHER", "Error stopping third party event task: " +e.getMessage());
					}
                    finally {
                        setEventTask(null);
                        finish();
                    }
				}
				else {
					Log.i("NWAGENT-LAUNCHER", "Third Party Event Task was not running...");
                    finish();
                }
            }
		}
	}

	/**
	 * Confirms the package is present and records its version, then hands over to a
	 * DelayedInstallCheck one second later. State 8 means the app was already launched, so the
	 * method returns at once.
	 */
	public final void verifyInstallation() {
        if (BitUtils.same(state, 8))
            return;

        state = 7;

        final String pkg = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(2));
        String recordedVersion = null;
        String currentVersion = null;

        HeadsetProfile helper = HeadsetProfile.getInstance();
        String expectedVersion = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(5));
        try {
            // Reads the version from HeadsetProfile, using "0.1.0" when none is reported; an
            // exception leaves currentVersion null.
            currentVersion = helper.getPackageVersion(this, pkg) != null ? helper.getPackageVersion(this, pkg) : "0.1.0";
        }
        catch (Exception e) {
            Log.e("NWAGENT-LAUNCHER", e.getMessage());
        }

        try {
            if ( AgentUtils.isPackageInstalled(this, pkg) ) {
                recordedVersion = AgentUtils.getVersion(pkg);
                if (recordedVersion == null) {
                    // The version to record is the request's version when given, otherwise the one
                    // read from the package.
                    String v = (expectedVersion != null) ? expectedVersion : currentVersion;
                    AgentUtils.recordVersion(this, pkg, v);
                    AgentUtils.loadVersions(this, null);
                }
                final long timerFreq = 1000;
                Handler mainThread = new Handler(Looper.getMainLooper());
                // DelayedInstallCheck code 5 carries the flow on from here; the return skips the
                // error path below.
                mainThread.postDelayed(new DelayedInstallCheck(5, this, pkg), timerFreq);
                return;
            }
        } catch (Exception e) { }

        // Reached when the package is not installed or any step above threw; the package's
        // recorded version is then removed.
        state = 9;
        showErrorMessage("An error was encountered during installation.\nPlease connect to the PC Device Manager to complete installation.");
        AgentUtils.removeVersion(this, pkg);
	}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the static reference points at this instance from the very
        // start of creation.
        currentActivity = new WeakReference<>(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_launch);
		launchParams = null;
        Intent intent = getIntent();
        // As device owner, an intent naming any package other than the library gets a new task
        // with no history and no recents entry; the flags are set on the intent that was already
        // delivered.
        if (HeadsetProfile.isDeviceOwner()) {
            if (intent.getPackage() != null && !intent.getPackage().equals("com.NextWorld.NextWorldMenu")) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }
        }
		try {
			Bundle extras = intent.getExtras();
			// If the extras cannot be parsed, the error is logged and the activity finishes before
			// any view is wired.
			launchParams = LaunchRequest.fromBundle(extras);
		}
		catch(Exception e) {
			ErrorLogger.logError(e, new StringBuilder("Can't launch: "), "NWAGENT-LAUNCHER");
			finish();
			return;
		}

        final ActionBarDelegate actionBar = getActionBarDelegate();
        // titleSet is made true just before it is tested, so whenever the title is shown the pane
        // title is updated too.
        if (actionBar != null) {
            String title = launchParams.getDisplayName();
            ToolbarDecor decor = actionBar.decorToolbar;
            decor.titleSet = true;
            Toolbar toolbar = decor.toolbar;
            decor.title = title;
            // the title is only shown while the title display option is set
            if ((decor.displayOptions & ActionBar.DISPLAY_SHOW_TITLE) != 0) {
                toolbar.setTitle(title);
                if (decor.titleSet)
                    TitleHelper.setPaneTitle(toolbar.getRootView(), title);
            }
		}

        primaryButton = findViewById(R.id.button_primary);
        // Listener codes 0 and 1 tell the two buttons apart.
        primaryButton.setOnClickListener(new ActivityClickListener(this, 0));
        secondaryButton = findViewById(R.id.button_secondary);
        secondaryButton.setOnClickListener(new ActivityClickListener(this, 1));
        statusText = findViewById(R.id.statusText);
        progressBar = findViewById(R.id.progressBar);

        progressBar.setProgressTintList(ColorStateList.valueOf(getColor(R.color.colorAccent)));

        // Starts with a Done button, which stays until a later check replaces the message.
        showMessage("Launching " + launchParams.getDisplayName() + "...", "Done", new ActivityAction(this, 0), false);
        try {
            // A forced update goes straight to the download path; a JSONException from parsing the
            // download map is rethrown unchecked.
            if (launchParams.isForceUpdate())
                checkForUpdates();
            else
                checkInstallState();
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 300:
            case 345: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startInstallation();
                }
                else {
                    state = 9;
                    showErrorMessage("Installation failed: Permission denied.");
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        try {
            // Reloads recorded versions so changes made while paused are seen; a failure is only
            // logged.
            AgentUtils.loadVersions(this, null);
        }
        catch (Exception e)
        {
            Log.e("NWAGENT-LAUNCHER", e.getMessage());
        }

        // Each call cancels the check posted by the one before, so after these three calls only
        // the 3000 ms check stays queued.
        scheduleStateCheck(100);
        scheduleStateCheck(1000);
        scheduleStateCheck(3000);

        // State 6 re-runs verification and any other state refreshes the progress display;
        // checkInstallState then runs in both cases.
        if (BitUtils.same(6, state))
            verifyInstallation();
        else
            updateProgress();

        checkInstallState();
    }

	/**
	 * Sets state 4, works out the download URL, stores the APK file name in the request, and
	 * starts ApkDownloadTask on its executor; updateProgress then follows its progress.
	 */
	public final void startDownload() throws JSONException {
        state = 4;

        final String packageName = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(2));
		String downloadLocation = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(13));
		// A value that is not a valid URL is parsed as a JSON object keyed by headset vendor. A
		// missing key gives null, and invalid JSON throws JSONException.
		if (downloadLocation != null && !URLUtil.isValidUrl(downloadLocation)) {
			// not a plain URL: a JSON map of download URLs per headset vendor
			final boolean isPico = BitUtils.same(HeadsetProfile.detectVendorId(), 1);
			// Vendor id 1 picks one key and any other id picks the other.
			final String vendor = (isPico) ? "pico" : "oculus";
			final String locationMap = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(13));
			JSONObject object = new JSONObject(locationMap);
			downloadLocation = object.optString(vendor, null);
		}

		final String filename = ErrorLogger.concat(packageName, ".apk");
		// Stored under keyFor(18), so startInstallation later finds the same file name.
		launchParams.putValue(LaunchRequest.keyFor(18), filename);

		showMessage("Preparing to download " + launchParams.getDisplayName() + "...", null, null, false);
		downloader = new ApkDownloadTask(this, packageName, downloadLocation, filename);
		downloader.executor.execute(new InstallRunnable(16, downloader));
	}

    /**
     * Without a forced update, an up-to-date app ends at state 9 with a message, an APK already
     * saved goes to the permission step, and otherwise a download starts. A forced update always
     * downloads.
     */
    public final void checkForUpdates() throws JSONException {
        String savePath = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(18));
        final String pkg = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(2));
        final String latestVersion = ((Bundle) launchParams.target).getString(LaunchRequest.keyFor(5));
        if (!launchParams.isForceUpdate()) {
            final String currentVersion = AgentUtils.getVersion(pkg);
            // Equal versions count as up to date; a null current version skips this check.
            if (currentVersion != null && AgentUtils.compareVersions(currentVersion, latestVersion) >= 0) {
                state = 9;
                showErrorMessage("The application is up to date.");
                return;
            }

            File target = (savePath != null) ? new File(savePath) : null;
            if (target != null && target.exists()) {
                requestInstallPermission();
                return;
            }
        }
        startDownload();
    }

    /**
     * If this app may not yet request package installs, opens the settings screen that grants it;
     * otherwise installs at once.
     */
    public final void requestInstallPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.setData(Uri.parse("package:" + getPackageName()));
        PackageManager pm = getPackageManager();
        // When RemoteData.isUserAMonkey is true, both paths are skipped and only installer.state
        // is set to 5.
        if (!RemoteData.isUserAMonkey()) {
            try {
                if (!pm.canRequestPackageInstalls()) {
                    settingsLauncher.launch(intent);
                } else {
                    startInstallation();
                }
            }
            catch (NoSuchMethodError e) {
                startInstallation();
            }
        }
        else {
            installer.state = 5;
        }
    }

    /**
     * Registered in a field initializer because the activity result API needs registration before
     * the activity is started; the result goes to PermissionResultCallback code 2.
     */
    public final ActivityResultLauncher settingsLauncher = registerForActivityResult(new RequestContract(2), new PermissionResultCallback(2, this));
}
