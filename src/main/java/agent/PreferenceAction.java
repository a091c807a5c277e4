package agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sysaza.agent.AgentService;
import com.sysaza.agent.AppLaunchActivity;
import com.sysaza.agent.AppRequireUpdateActivity;
import com.sysaza.agent.AppRunActivity;
import com.sysaza.agent.LogsActivity;
import com.sysaza.agent.R;
import com.sysaza.agent.SettingsFragment;
import com.sysaza.agent.SystemAppsActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

import app.util.AgentUtils;

import agent.BaseActivity;

import common.DateUtils;

import messaging.MessageType;

import config.AppConfig;
import config.RemoteData;

import app.headset.HeadsetProfile;

import app.state.FragmentHost;

import logging.ErrorLogger;

import agent.request.LaunchRequest;

import agent.request.NetworkRequest;

import agent.request.ReportRequest;

import tasks.InstallRunnable;

import app.tester.AuthTest;

import app.tester.EventQueueTest;

import app.tester.ScenarioTest;

import app.tester.TestRunner;

import agent.test.AgentIdentity;

import agent.test.TestUtils;

import app.base.ActivityContext;

import util.BitUtils;

// Preference click bindings
public final class PreferenceAction extends NamedTask {
    /**
     * kind selects both the preference key (via bindingName) and the action run in execute, so the
     * two switches must stay in step.
     */
    public final int kind;
    public final SettingsFragment fragment;

    @Override
    public final void execute() {
        String trueValue = "TRUE";
        SettingsFragment fragment = this.fragment;
        switch (this.kind) {
            case 0:
                // OS Apps
                ActivityContext activityContext = fragment.getBaseActivity();
                Intent intent = new Intent(activityContext, SystemAppsActivity.class);
                fragment.resultLauncher.launch(intent);
                return;
            case 1:
                // Reinstall home app
                fragment.getContext().startActivity(new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", "com.NextWorld.NextWorldMenu", null)));
                File externalFilesDir = fragment.getContext().getExternalFilesDir(null);
                File file = new File(externalFilesDir, "downloads");
                if (!file.exists()) {
                    // The downloads folder is created on demand so the target APK path has a
                    // parent directory.
                    file.mkdirs();
                }
                String absolutePath = new File(file, "com.NextWorld.NextWorldMenu.apk").getAbsolutePath();
                AppLaunchActivity activity = AppLaunchActivity.currentActivity.get();
                if (activity == null) {
                    Log.e("NWAGENT-SETTINGS-VIEW", "Reinstall home: no launch screen to install from");
                    return;
                }
                Activity activity2 = (Activity) fragment.getContext();
                ApkInstallTask installer = new ApkInstallTask(activity, activity2, "com.NextWorld.NextWorldMenu", absolutePath);
                // The installer is stored on the launch activity before it runs, so it stays
                // reachable from there.
                activity.installer = installer;
                InstallRunnable runnable = new InstallRunnable(16, installer);
                installer.executor.execute(runnable);
                return;
            case 2:
                // Open settings activity
                HeadsetProfile profile = HeadsetProfile.getInstance();
                Activity activity3 = (Activity) fragment.getContext();
                String settingsPackage = profile.settingsPackage;
                // The headset-specific settings package is preferred. Without one, the generic
                // system settings action is used.
                if (settingsPackage != null) {
                    AgentUtils.launchApp(activity3, settingsPackage, Boolean.FALSE);
                } else {
                    HeadsetProfile.startSettingsActivity(activity3, "android.settings.SETTINGS");
                }
                return;
            case 3:
                // Toggle dev mode setting
                AgentSettings.putSetting("DEV_MODE", AgentSettings.isDevMode() ? "FALSE" : trueValue);
                AgentSettings.saveSettings();
                fragment.reloadDevMode();
                return;
            case 4:
                // Open headset home activity
                AgentUtils.launchApp(fragment.getContext(), HeadsetProfile.getInstance().homePackage, Boolean.FALSE);
                return;
            case 5:
                // Open launcher activity
                Context context = fragment.getContext();
                // The running marker is written only for a device owner whose vendor id lacks flag
                // 2. The launch itself always happens.
                if (HeadsetProfile.isDeviceOwner() && !BitUtils.same(HeadsetProfile.detectVendorId(), 2)) {
                    HeadsetProfile.createRunningMarker("com.NextWorld.NextWorldMenu");
                }
                AgentUtils.launchApp(context, "com.NextWorld.NextWorldMenu", Boolean.TRUE);
                return;
            case 6:
                // Self test
                ActivityContext activityContext2 = fragment.getBaseActivity();
                TestRunner testRunner = new TestRunner();
                // Runner state is reset before the tests are assigned. TestUtils.appContext is set
                // globally to the same context.
                testRunner.phase = 1;
                testRunner.queue = new ArrayList();
                testRunner.currentTest = null;
                testRunner.failure = null;
                testRunner.context = activityContext2;
                TestUtils.appContext = activityContext2;

                // Test cases:
                ScenarioTest seekingTest = new ScenarioTest("Queue Seeking", 2);
                AuthTest authTest = new AuthTest("API Capture");
                authTest.callback = null;
                ScenarioTest savingTest = new ScenarioTest("Queue Saving", 1);
                EventQueueTest broadcastTest = new EventQueueTest("Broadcast Service");
                broadcastTest.callback = null;
                // The runner is handed the tests in this array's order.
                testRunner.tests = new AgentIdentity[] {
                    seekingTest,
                    authTest,
                    savingTest,
                    broadcastTest,
                    new ScenarioTest("Concurrency IO", 0)
                };

                ProgressBar bar = new ProgressBar(activityContext2, null, android.R.attr.progressBarStyleHorizontal);
                testRunner.progressBar = bar;

                TextView view = new TextView(activityContext2);
                testRunner.statusText = view;
                view.setGravity(Gravity.CENTER_HORIZONTAL);

                FrameLayout panel = new FrameLayout(activityContext2);
                testRunner.progressPanel = panel;

                // The same params object is used for the panel and both children.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                panel.setLayoutParams(params);
                panel.setBackground(RemoteData.getDrawable(activityContext2, R.drawable.test_panel_background));
                panel.addView(bar, params);
                panel.addView(view, params);
                panel.setVisibility(View.GONE);
                activityContext2.addContentView(panel, params);

                testRunner.run();
                return;
            case 7:
                try {
                    // A fixed sample manifest is launched. Any parse or launch failure is only
                    // logged.
                    String jsonStr = "{\"TYPE\": \"androidpack\",\"appId\": \"com-bodyswaps-biasasabarrier\",\"productName\": \"Bias as a Barrier\",\"productImage\": \"https://content.example/images/bodyswaps/com-bodyswaps-biasasabarrier.jpg\",\"companyName\": \"Bodyswaps\",\"version\": \"1.0.0\",\"languages\": [\"en-AU\",\"en-GB\",\"en-US\"],\"modified\": \"2023-05-11T00:00:00.000Z\",\"runtime\": {\"name\": \"Bodyswaps\",\"version\": \"1.0.0\",\"package\": \"com.bodyswaps.bodyswap\",\"activity\": \"com.unity3d.player.UnityPlayerActivity\",\"dist\": {\"pico\": \"http://content.example/runtimes/bodyswaps-pico.apk\",\"quest\": \"http://content.example/runtimes/bodyswaps-oculus.apk\"},\"params\": {\"launchModule\": \"biasAsABarrier\"}}}";
                    LaunchRequest request = LaunchRequest.fromJson(jsonStr);
                    AppLaunchActivity.openLauncher(fragment.getBaseActivity(), request);
                } catch (Exception ex) {
                    Log.e("NWAGENT-SETTINGS-VIEW", ex.getMessage());
                }
                return;
            case 8:
                try {
                    Intent intent2 = new Intent(Intent.CATEGORY_LAUNCHER);
                    intent2.setClassName("com.bodyswaps.bodyswap", "com.unity3d.player.UnityPlayerActivity");
                    intent2.putExtra("launchModule", "biasAsABarrier");
                    FragmentHost host = fragment.host;
                    // A null host means the fragment is detached. The exception lands in the catch
                    // below and is only logged.
                    if (host == null) {
                        throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
                    }
                    host.context.startActivity(intent2, null);
                    return;
                } catch (Exception ex) {
                    String message = ex.getMessage();
                    Log.e("NWAGENT-SETTINGS-VIEW", message);
                    return;
                }
            case 9:
                // Test install APK
                BaseActivity activity5 = fragment.getBaseActivity();
                // The path is built from the external storage root plus the agent's own files
                // folder.
                String apkPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.sysaza.agent/files/testapp.apk";
                Log.i("NWAGENT-INSTALLER", "Installing " + apkPath);
                Intent installIntent = new Intent(activity5, AppRunActivity.class);
                installIntent.putExtra("path", apkPath);
                installIntent.putExtra("title", "Test App");
                installIntent.putExtra("package", "com.NextWorld.ADNOC");
                installIntent.putExtra("update", false);
                activity5.startActivityForResult(installIntent, 0);
                return;
            case 10:
                // 'Connection...' -> open wifi settings
                HeadsetProfile headsetProfile = HeadsetProfile.getInstance();
                headsetProfile.openWifiSettings((Activity) fragment.getContext());
                return;
            case 11:
                // Debug event
                AgentService service = AgentService.getInstance();
                JSONObject data = new JSONObject();
                try {
                    // Any field that fails to be added is skipped silently, and the event is still
                    // sent.
                    data.put("sessionId", UUID.randomUUID());
                    data.put("deviceId", HeadsetProfile.getDeviceId());
                    data.put("appId", "nwagent");
                    data.put("TYPE", "session");
                    // The "received" field is the epoch start, not a real receive time.
                    data.put("received", DateUtils.format(new Date(0)));
                    data.put("time", DateUtils.format(new Date()));
                } catch (Exception e) {
                }
                String dataStr = data.toString();
                Intent debugIntent = new Intent("NWMSGACTION_CLIENT_REQUEST");
                debugIntent.putExtra("TYPE", MessageType.CLIENT_EVENT);
                debugIntent.putExtra("OWNER", "NWAGENT-SETTINGS-VIEW");
                debugIntent.putExtra("DATA", dataStr);
                // The intent is handed straight to the controller's onReceive rather than
                // broadcast.
                AgentService.getController().onReceive(fragment.getContext(), debugIntent);
                return;
            case 12:
                // Open logs activity
                ActivityContext activityContext3 = fragment.getBaseActivity();
                Intent logsIntent = new Intent(activityContext3, LogsActivity.class);
                fragment.resultLauncher.launch(logsIntent);
                return;
            case 13:
                // Open guardian activity
                HeadsetProfile headsetProfile2 = HeadsetProfile.getInstance();
                String guardianPackage = headsetProfile2.guardianPackage;
                AgentUtils.launchApp(fragment.getContext(), guardianPackage, Boolean.FALSE);
                return;
            case 14:
                // Update button 2
                AppRequireUpdateActivity.launchUpdater((Activity) fragment.getContext(), "com.sysaza.agent");
                return;
            case 15:
                // Home update button 2
                AppRequireUpdateActivity.launchUpdater((Activity) fragment.getContext(), "com.NextWorld.NextWorldMenu");
                return;
            case 16:
                // Update button
                AppRequireUpdateActivity.launchUpdater((Activity) fragment.getContext(), "com.sysaza.agent");
                return;
            case 17:
                // Home update button
                AppRequireUpdateActivity.launchUpdater((Activity) fragment.getContext(), "com.NextWorld.NextWorldMenu");
                return;
            case 18:
                // 'Connection time'
                int count = ++fragment.diagnosticsRuns;
                if (count == 1) {
                    Toast toast = Toast.makeText(fragment.getContext(), "Running diagnostics...", Toast.LENGTH_LONG);
                    toast.show();

                    Context context2 = fragment.getContext();
                    // Callback kind 0 cancels this toast and builds the success or error dialog.
                    SettingsCallback callback = new SettingsCallback(0, fragment, toast);
                    NetworkRequest request = new ReportRequest(context2, null, 1, null, callback);
                    // The route becomes "device/" plus the device id, and the debug suffix is
                    // added next.
                    request.path = "device/";

                    // Add route parameter
                    String deviceId = HeadsetProfile.getDeviceId();
                    request.path = request.path + deviceId;
                    request.path = ErrorLogger.append(new StringBuilder(), request.path, "/debug");

                    // Add tag parameters
                    String tag = request.tag;

                    // formatParam returns a new tag, which is written back to request.tag after
                    // every step.
                    tag = ReportRequest.formatParam(tag, "DEVICE", HeadsetProfile.getDeviceId());
                    request.tag = tag;

                    String agentVer = AgentUtils.getVersion("com.sysaza.agent");

                    tag = ReportRequest.formatParam(tag, "AGENT", agentVer);
                    request.tag = tag;

                    String homeVer = AgentUtils.getVersion("com.NextWorld.NextWorldMenu");

                    tag = ReportRequest.formatParam(tag, "HOME", homeVer);
                    request.tag = tag;

                    long authTime = AppConfig.lastAuthTime;
                    Date authDate = new Date(authTime);
                    long ticks = authDate.getTime();

                    // Auth time examples: 0 or below gives an empty value, 1 to 9 gives "Never",
                    // and 10 or more is formatted.
                    if (ticks > 0) {
                        String timeFormat = "dd-MMM-yyyy 'at' h:mm a";
                        String result = "Never";

                        // Times below 10 ms count as never
                        if (authDate.getTime() >= 10) {
                            Locale locale = Locale.getDefault();
                            // The pattern gives a two-digit day, abbreviated month, year and
                            // 12-hour time with AM/PM, in the default locale and default zone.
                            result = new SimpleDateFormat(timeFormat, locale).format(authDate);
                        }

                        tag = ReportRequest.formatParam(tag, "AUTH", result);
                        request.tag = tag;
                    } else {
                        // No time recorded
                        tag = ReportRequest.formatParam(tag, "AUTH", "");
                        request.tag = tag;
                    }

                    long connTime = AppConfig.lastConnectionTime;
                    Date connDate = new Date(connTime);
                    // Same rules as auth time: 0 or below is empty, 1 to 9 is "Never", 10 or more
                    // is formatted.
                    if (connDate.getTime() > 0) {
                        String timeFormat = "dd-MMM-yyyy 'at' h:mm a";
                        String result = "Never";

                        // Times below 10 ms count as never
                        if (connDate.getTime() >= 10) {
                            Locale locale = Locale.getDefault();
                            result = new SimpleDateFormat(timeFormat, locale).format(connDate);
                        }

                        tag = ReportRequest.formatParam(tag, "CONNECTION", result);
                        request.tag = tag;
                    } else {
                        // No time recorded
                        tag = ReportRequest.formatParam(tag, "CONNECTION", "");
                        request.tag = tag;
                    }

                    // Connection state
                    boolean isConnected = BitUtils.same(AppConfig.connectionState, 3);
                    boolean isOffline = AppConfig.isOfflineMode();
                    tag = ReportRequest.formatParam(tag, "IS_CONNECTED", isConnected ? trueValue : "FALSE");
                    request.tag = tag;
                    tag = ReportRequest.formatParam(tag, "IS_OFFLINE", isOffline ? trueValue : "FALSE");
                    request.tag = tag;

                    // Device name
                    tag = ReportRequest.formatParam(tag, "DEVICE_NAME", RemoteData.deviceName);
                    request.tag = tag;
                    // Company ID
                    String companyId = RemoteData.companyId;
                    tag = ReportRequest.formatParam(tag, "COMPANY_ID", companyId);
                    request.tag = tag;
                    // Company name
                    tag = ReportRequest.formatParam(tag, "COMPANY_NAME", RemoteData.companyName);
                    request.tag = tag;

                    // Include OS and SDK versions
                    tag = ReportRequest.formatParam(tag, "ANDROID", String.valueOf(Build.VERSION.SDK_INT));
                    request.tag = tag;
                    int platform = HeadsetProfile.detectVendorId();
                    String osPlatform;
                    // Only vendor ids 1 to 3 are mapped. Any other value throws and aborts the
                    // report after the toast is shown, and diagnosticsRuns blocks a retry.
                    if (platform == 1) {
                        osPlatform = "Pico";
                    } else if (platform == 2) {
                        osPlatform = "Oculus";
                    } else if (platform == 3) {
                        osPlatform = "Android";
                    } else {
                        throw new NullPointerException();
                    }
                    tag = ReportRequest.formatParam(tag, "OS", osPlatform);
                    request.tag = tag;

                    // Serial number
                    tag = ReportRequest.formatParam(tag, "SERIAL", HeadsetProfile.getAndroidId(context2));
                    request.tag = tag;

                    request.allowOffline = true;
                }
                return;
            default:
                // Dev mode, 7 taps
                int taps = ++fragment.deviceIdTaps;
                if (taps == 7) {
                    SettingsFragment.developerMode = true;
                    fragment.updateSummaries();
                }
                return;
        }
    }

    public PreferenceAction(SettingsFragment fragment, int kind) {
        super(bindingName(kind));
        this.kind = kind;
        this.fragment = fragment;
    }

    // Preference key bound to each action kind
    private static String bindingName(int kind) {
        switch (kind) {
            case 1:
                // Reinstall home app
                return "btnReinstallHome";
            case 2:
                // Open settings activity
                return "btnSettings";
            case 3:
                // Toggle dev mode setting
                return "switchDevMode";
            case 4:
                // Open headset home activity
                return "btnSystemHome";
            case 5:
                // Open launcher activity
                return "btnLaunchHome";
            case 6:
                // Self test
                return "btnTest";
            case 7:
                return "btnTest3PAInstall";
            case 8:
                return "btnTest3PALaunch";
            case 9:
                // Test install APK
                return "btnTestInstall";
            case 10:
                // 'Connection...' -> open wifi settings
                return "btnConnection";
            case 11:
                // Debug event
                return "btnDebugEvent";
            case 12:
                // Open logs activity
                return "btnLogs";
            case 13:
                // Open guardian activity
                return "btnGuardian";
            case 14:
                // Update button 2
                return "btnUpdateAgent";
            case 15:
                // Home update button 2
                return "btnUpdate";
            case 16:
                // Update button
                return "btnAgentVersion";
            case 17:
                // Home update button
                return "btnHomeVersion";
            case 18:
                // 'Connection time'
                return "btnConnectionTime";
            // Kind 19 has no case in execute, so it reaches the tap counter in the default branch.
            case 19:
                // 'Device ID' -> dev mode taps
                return "btnDeviceId";
            case 0:
                // OS Apps
            default:
                return "btnAllApps";
        }
    }
}
