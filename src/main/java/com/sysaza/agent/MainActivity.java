/*
 * Runs the agent's main screen, starts the background AgentService, and from there launches the
 * menu app or sends the user to an updater. Two self-rescheduling loops run on the main looper:
 * spin() turns the loading spinner every 33 ms, and refreshState() polls every 2000 ms while the
 * activity is unpaused. Each poll reads static state shared with AgentService, AppConfig,
 * RemoteData, AgentUtils and HeadsetProfile, then calls refreshStatus() to rebuild labels,
 * visibility and update prompts. Lifecycle order matters: onCreate and onResume start polling
 * through setPaused(false), and onPause stops it. statusList holds the pending status strings, and
 * its first entry drives the status text.
 */
package com.sysaza.agent;

import config.AppConfig;
import config.RemoteData;
import core.LayoutRefs;

import tasks.ModeSwitchTask;

import app.state.RequestContract;
import callback.PermissionResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.ActionBarDelegate;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import agent.AgentSettings;
import agent.ActionRunnable;
import agent.AgentServiceHook;
import agent.BaseActivity;
import agent.BaseMenuActivity;
import agent.ButtonSet;
import agent.CrashReporter;
import agent.MainActivityRunnable;
import agent.MainMenuAction;
import agent.OfflineModeChecker;

import app.util.AgentUtils;

import app.headset.HeadsetProfile;

import util.BitUtils;

import work.WorkConfiguration;
import work.WorkManagerConfig;
import work.WorkManagerFactory;
import work.WorkManagerImpl;

/**
 * Other code reaches the live instance through the static activityRef and
 * AgentService.activityRef. Most state is public so that helper objects given this activity can
 * read and change it.
 */
public class MainActivity extends BaseMenuActivity {
    /**
     * These two transient status strings are removed from statusList in onCreate, onPause and
     * onResume, so a stale "Connecting..." or "Loading..." never outlives a lifecycle change.
     */
    public static final String[] pendingStatuses = {"Connecting...", "Loading..."};
    /**
     * This timestamp is static, so it is shared by every instance. refreshStatus allows an
     * automatic update prompt only after 900000 ms (15 minutes) have passed since this time, and
     * isRecentlyChecked compares against it with a 300000 ms window.
     */
    public static long lastPromptTime = 0L;
    /**
     * onCreate sets this reference. onDestroy clears it only while it still points at the instance
     * being destroyed, so a newer instance's reference survives.
     */
    public static WeakReference activityRef;
    /**
     * refreshStatus computes this text and shows it on the main button, except while
     * AppConfig.refreshing is set, when a loading label is shown instead.
     */
    public String buttonLabel = "";
    public Handler spinHandler = null;
    public int spinAngle = 0;
    /**
     * Each poll adds 2000 while AppConfig.refreshing is true. Once the total exceeds 3000, which
     * happens on the second poll (2000, then 4000), refreshing is cleared. onCreate and onResume
     * reset it to 0.
     */
    public int connectWaitMs = 0;
    /**
     * This is an ordered list of status strings with no duplicates, because updateStatusList
     * toggles entries. refreshStatus shows element 0 and also uses it to detect the loading state.
     */
    public final ArrayList statusList = new ArrayList<>();
    public ButtonSet buttonSet;
    public LayoutRefs layoutSet;
    /**
     * This handler is non-null exactly while the poll loop runs. Only setPaused creates or drops
     * it.
     */
    public Handler pollHandler = null;
    public Thread.UncaughtExceptionHandler defaultCrashHandler;
    /**
     * This guard makes prepareStorage run once per activity instance, on the first unpaused
     * refreshStatus.
     */
    public boolean storagePrepared = false;
    /**
     * This one-time guard makes the setup in refreshState run on the first poll that finds the
     * service ready.
     */
    public boolean serviceBound = false;
    public ImageView spinner;
    /**
     * refreshStatus reloads this flag on every pass, then may force it to false to route the main
     * action to an updater.
     */
    public boolean homeInstalled = false;
    public boolean needsHomeUpdate = false;
    public boolean hasConnected = false;
    public boolean canLaunchDirect = false;
    /**
     * While this flag is true, refreshStatus leaves buttonLabel alone, so the resume label that
     * onResume set stays on the main button.
     */
    public boolean hasPendingLaunch = false;
    public boolean agentNeedsUpdate = false;
    public long lastUpdateCheckTime = 0L;
    /**
     * The flag starts true and stays so until onCreate calls setPaused(false). onResume reads it
     * to tell a return from pause apart from the first resume.
     */
    public boolean paused = true;
    public TextView statusText;
    public TextView detailText;
    public AgentServiceHook stateMonitor;
    public OfflineModeChecker dialogHelper;
    /**
     * Both launchers are registered during field initialisation, which is required because
     * androidx only accepts registerForActivityResult before the activity reaches STARTED.
     */
    public final ActivityResultLauncher permissionLauncher =
            registerForActivityResult(new RequestContract(2), new PermissionResultCallback(4, this));
    public final ActivityResultLauncher settingsLauncher =
            registerForActivityResult(new RequestContract(2),
                    new ModeSwitchTask(3));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity publishes itself before any other setup, so the service and helpers created
        // below can find it.
        activityRef = new WeakReference<>(this);
        buttonSet = new ButtonSet();
        layoutSet = new LayoutRefs();
        // An optional "launch" extra that names the menu package makes the menu app start right
        // away, before the rest of onCreate runs.
        String launchPkg = null;
        Intent bootIntent = getIntent();
        if (bootIntent.hasExtra("launch")) {
            launchPkg = bootIntent.getStringExtra("launch");
        }

        if (launchPkg != null && launchPkg.equals("com.NextWorld.NextWorldMenu")) {
            AgentUtils.launchApp(this, "com.NextWorld.NextWorldMenu", Boolean.FALSE);
        }

        // The previous default handler is saved on the activity before CrashReporter replaces it
        // process-wide. CrashReporter receives this activity and can reach that saved handler.
        this.defaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        // The service check is throttled to once per 1000 ms across instances through the shared
        // AgentUtils.lastServiceCheck. For example, an activity recreated 400 ms after the last
        // check skips it.
        long curMs = new Date().getTime();
        if (curMs - AgentUtils.lastServiceCheck >= 1000L) {
            AgentUtils.lastServiceCheck = curMs;
            if (!AgentService.isRunning()) {
                Log.d("NWAGENT-PROCESS", "launching service");

                try {
                    // Any failure to start the foreground service is only logged, and onCreate
                    // carries on without the service.
                    startForegroundService(new Intent(this, AgentService.class));
                } catch (Exception e) {
                    Log.e("NWAGENT-PROCESS", e.getMessage());
                }
            }
        }

        // The service gets its own weak reference to this activity, so it never keeps a destroyed
        // activity alive.
        AgentService.activityRef = new WeakReference<>(this);
        try {
            WorkConfiguration cfg = new WorkConfiguration(0);
            WorkManagerConfig workCfg = new WorkManagerConfig(cfg);
            // Initializes WorkManager once, unless an instance already exists
            synchronized (WorkManagerImpl.lock) {
                // When both instances are already set, as on any later onCreate in the same
                // process, the exception below is caught by the surrounding catch and logged
                // rather than crashing the activity.
                if (WorkManagerImpl.delegatedInstance != null && WorkManagerImpl.defaultInstance != null) {
                    throw new IllegalStateException("WorkManager is already initialized.  Did you try to initialize it manually without disabling WorkManagerInitializer? See WorkManager#initialize(Context, Configuration) or the class level Javadoc for more information.");
                } else {
                    // When the delegated instance is missing, the default instance is built only
                    // if it too is missing, and the delegated field then points to that same
                    // object.
                    if (WorkManagerImpl.delegatedInstance == null) {
                        Context appCtx = this.getApplicationContext();
                        if (WorkManagerImpl.defaultInstance == null) {
                            WorkManagerImpl.defaultInstance = WorkManagerFactory.create(appCtx, workCfg);
                        }

                        WorkManagerImpl.delegatedInstance = WorkManagerImpl.defaultInstance;
                    }

                }
            }

            Log.i("NWAGENT-MAIN", "WorkManager initialized successfully");
        } catch (Exception e) {
            Log.e("NWAGENT-MAIN", "Error initializing WorkManager: " + e.getMessage(), e);
        }

        this.connectWaitMs = 0;

        // This loop removes both pending statuses when present. updateStatusList with false never
        // adds an entry.
        for (int i = 0; i < 2; ++i) {
            this.updateStatusList(MainActivity.pendingStatuses[i], false);
        }

        if (!AgentService.sessionFlag) {
            this.updateStatusList("Connecting...", true);
        }

        // These helpers receive this activity. onDestroy turns both off through their active
        // flags.
        this.stateMonitor = new AgentServiceHook(this);
        OfflineModeChecker checker = new OfflineModeChecker(this);
        checker.offlineDialog = null;
        checker.firstSeenTime = 0L;
        // The offline checker starts with no dialog, no first-seen time and a 6-second prompt
        // delay.
        checker.promptDelaySeconds = 6;
        this.dialogHelper = checker;
        // The action bar features are applied once per delegate. featuresApplied stops a repeat
        // from re-disabling the home-as-up button.
        ActionBarDelegate bar = this.getActionBarDelegate();
        if (!bar.featuresApplied) {
            bar.featuresApplied = true;
            bar.setHomeAsUpEnabled(false);
        }

        // The layout must be set before bindButton and findViewById, which would otherwise find no
        // views.
        this.setContentView(R.layout.activity_main);
        // Each MainMenuAction carries an index from 0 to 5 that tells the actions apart when a
        // button is tapped.
        this.buttonSet.mainButton = this.bindButton(new MainMenuAction(this, 0));
        this.buttonSet.reconnectButton = this.bindButton(new MainMenuAction(this, 1));
        this.buttonSet.relaunchButton = this.bindButton(new MainMenuAction(this, 2));
        this.buttonSet.menuButton = this.bindButton(new MainMenuAction(this, 3));
        this.buttonSet.networkButton = this.bindButton(new MainMenuAction(this, 4));
        this.buttonSet.optionsButton = this.bindButton(new MainMenuAction(this, 5));
        ButtonSet set = this.buttonSet;
        // The array holds only four buttons. The reconnect and relaunch buttons are left out, so
        // the show and hide loops never touch them; onResume manages those two.
        set.buttons = new Button[]{set.mainButton, set.menuButton, set.networkButton, set.optionsButton};
        this.layoutSet.actionContainer = this.findViewById(R.id.actionContainer);
        this.layoutSet.statusContainer = this.findViewById(R.id.statusContainer);
        this.layoutSet.settingsContainer = this.findViewById(R.id.settingsContainer);
        this.statusText = this.findViewById(R.id.statusTxt);
        this.detailText = this.findViewById(R.id.text_details);
        this.spinner = this.findViewById(R.id.spinner);
        // Any earlier spinner callbacks are cleared before a new handler is made, so two spin
        // loops never run at once.
        if (this.spinHandler != null) {
            this.spinHandler.removeCallbacksAndMessages(null);
        }

        this.spinHandler = new Handler(Looper.getMainLooper());
        // This starts the spinner loop, which reschedules itself every 33 ms until onDestroy
        // clears the handler.
        this.spin();
        // The four main buttons stay hidden until refreshStatus shows them.
        for (Button button : this.buttonSet.buttons) {
            button.setVisibility(View.GONE);
        }

        boolean empty = this.statusList.isEmpty();
        // Because && binds tighter than ||, this reads as (!hasConnected && networkState matches
        // 2) || refreshing. The action container is enabled only when statusList is empty and this
        // is false.
        boolean needsConnect = !this.hasConnected && BitUtils.matches(AppConfig.networkState, 2) || AppConfig.refreshing;
        this.buttonLabel = this.getString(R.string.progress_connecting);
        BaseActivity.setViewEnabled(this.buttonSet.mainButton, false);
        this.buttonSet.mainButton.setVisibility(View.GONE);
        this.buttonSet.mainButton.setText(this.buttonLabel);
        this.buttonSet.mainButton.setEnabled(false);
        BaseActivity.setViewEnabled(this.layoutSet.actionContainer, empty && !needsConnect);
        BaseActivity.setViewEnabled(this.layoutSet.statusContainer, true);
        this.layoutSet.statusContainer.setVisibility(View.VISIBLE);
        this.statusText.setText(this.getString(R.string.setup_loading));
        // setPaused(false) creates the poll handler and runs refreshState synchronously, so the
        // first poll happens inside onCreate.
        AppConfig.checkNetwork(this);
        this.setPaused(false);
        // The list is rebuilt so it holds only "Connecting...". Calling updateStatusList on a
        // non-empty list could instead toggle the entry off.
        this.statusList.clear();
        this.updateStatusList("Connecting...", true);
        this.homeInstalled = AgentUtils.isPackageInstalled(this, "com.NextWorld.NextWorldMenu");
        // On every onCreate where the app is not yet exempt from battery optimisation, the system
        // prompt asking for the exemption is opened for this package.
        PowerManager powerMgr = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (!powerMgr.isIgnoringBatteryOptimizations(this.getPackageName())) {
            Intent battIntent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
            battIntent.setData(Uri.fromParts("package", "com.sysaza.agent", null));
            this.startActivity(battIntent);
        }

    }

    @Override
    public final void onDestroy() {
        // The activity clears the static reference only when it is the registered instance. A
        // newer activity created before this one is destroyed keeps its registration.
        Activity mainActivity = (Activity) MainActivity.activityRef.get();
        if (mainActivity == this) {
            MainActivity.activityRef = new WeakReference<>(null);
        }

        super.onDestroy();
        // The spinner loop is stopped here. The poll loop was already stopped by onPause, which
        // the framework runs before onDestroy, through setPaused(true).
        this.spinHandler.removeCallbacksAndMessages(null);
        this.stateMonitor.active = false;
        this.dialogHelper.active = false;
        // An offline dialog still showing is hidden and dropped, so the checker never keeps a
        // reference to a window from a destroyed activity.
        Dialog dlg = this.dialogHelper.offlineDialog;
        if (dlg != null) {
            dlg.hide();
            this.dialogHelper.offlineDialog = null;
        }

    }

    @Override
    public final void onPause() {
        super.onPause();
        // The null check covers a pause that arrives before onCreate has bound the buttons.
        Button mainButton = this.buttonSet.mainButton;
        if (mainButton != null) {
            BaseActivity.setViewEnabled(mainButton, false);
        }

        // Pausing removes the pending poll and drops the handler. The next onResume sees paused
        // and restarts polling.
        this.setPaused(true);
        for (int i = 0; i < 2; ++i) {
            this.updateStatusList(MainActivity.pendingStatuses[i], false);
        }

        AppConfig.inForeground = false;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The flag is set only when the first two results are both granted.
        if (requestCode == 123 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            AgentSettings.permissionsGranted = true;
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        // The service's reference is refreshed only when a service instance exists; otherwise the
        // miss is only logged.
        AgentService svc = AgentService.getInstance();
        if (svc != null) {
            AgentService.activityRef = new WeakReference<>(this);
        } else {
            Log.e("NWAGENT-MAIN", "MainActivity onResume: AgentService is null");
        }

        try {
            // A failure to load version data is logged, and resume carries on with whatever
            // versions are already cached.
            AgentUtils.loadVersions(this, null);
        } catch (Exception e) {
            Log.e("NWAGENT-MAIN", e.getMessage());
        }

        this.connectWaitMs = 0;

        for (int i = 0; i < 2; ++i) {
            this.updateStatusList(MainActivity.pendingStatuses[i], false);
        }

        // paused is true only after setPaused(true), which onPause calls. The first resume after
        // onCreate therefore takes the else branch, because onCreate called setPaused(false).
        // Later resumes take this branch and restart polling.
        if (this.paused) {
            // This branch runs only on returns from pause. It rechecks the network and restarts
            // the poll loop.
            Log.i("NWAGENT-MAIN", "resuming application, checking network...");
            AppConfig.checkNetwork(this);
            this.setPaused(false);
            // Resume buttons are offered only when the device is in device-owner mode, the vendor
            // id does not match 2, and running markers exist.
            if (HeadsetProfile.isDeviceOwner() && !BitUtils.matches(HeadsetProfile.detectVendorId(), 2)) {
                HeadsetProfile.getInstance().getClass();
                ArrayList appMarkers = HeadsetProfile.listRunningMarkers();
                if (!appMarkers.isEmpty()) {
                    // Setting hasPendingLaunch keeps refreshStatus from overwriting the resume
                    // label set below.
                    this.hasPendingLaunch = true;
                    BaseActivity.setViewEnabled(this.buttonSet.mainButton, true);
                    this.buttonSet.mainButton.setVisibility(View.VISIBLE);
                    // Single HOME marker, single other marker, or several markers
                    int resumeResult = BitUtils.ordinal(appMarkers.size() == 1
                            ? ((String) appMarkers.get(0)).contains("HOME") ? 1 : 2
                            : 3);
                    // Depending on the ordinal, exactly one of the relaunch and reconnect buttons
                    // is made visible and the other is hidden. Any other value leaves both as they
                    // were.
                    if (resumeResult == 0) {
                        this.buttonLabel = this.getString(R.string.btn_resume_session);
                        this.buttonSet.mainButton.setText(this.buttonLabel);
                        BaseActivity.setViewEnabled(this.buttonSet.relaunchButton, true);
                        this.buttonSet.relaunchButton.setVisibility(View.VISIBLE);
                        this.buttonSet.relaunchButton.setText(this.getString(R.string.btn_relaunch));
                        BaseActivity.setViewEnabled(this.buttonSet.reconnectButton, false);
                        this.buttonSet.reconnectButton.setVisibility(View.GONE);
                    } else if (resumeResult == 1 || resumeResult == 2) {
                        this.buttonLabel = this.getString(R.string.btn_resume);
                        this.buttonSet.mainButton.setText(this.buttonLabel);
                        BaseActivity.setViewEnabled(this.buttonSet.reconnectButton, true);
                        this.buttonSet.reconnectButton.setVisibility(View.VISIBLE);
                        this.buttonSet.reconnectButton.setText(this.getString(R.string.btn_reconnect));
                        BaseActivity.setViewEnabled(this.buttonSet.relaunchButton, false);
                        this.buttonSet.relaunchButton.setVisibility(View.GONE);
                    }
                }
            }

            // Passing true makes refreshStatus run even when the window has no focus yet, and
            // makes it reload settings. It still sees the old statusList, because the list is
            // reset only on the next lines.
            this.refreshStatus(true);
            this.statusList.clear();
            this.updateStatusList("Connecting...", true);
        } else {
            // On the first resume after onCreate, any pending launch is dropped and both extra
            // buttons are hidden.
            this.hasPendingLaunch = false;
            BaseActivity.setViewEnabled(this.buttonSet.relaunchButton, false);
            this.buttonSet.relaunchButton.setVisibility(View.GONE);
            BaseActivity.setViewEnabled(this.buttonSet.reconnectButton, false);
            this.buttonSet.reconnectButton.setVisibility(View.GONE);
        }

    }

    // Adds the status when asked and missing, otherwise removes it if present
    public final void updateStatusList(String status, boolean add) {
        int index;
        // The search is linear and matches strings that compare equal. It stops at the first
        // match, and the list never holds duplicates.
        for (index = 0; index < this.statusList.size(); ++index) {
            if (status.compareTo((String) this.statusList.get(index)) == 0) {
                break;
            }
        }

        // Running off the end means no match was found, and -1 marks that case.
        if (index >= this.statusList.size()) {
            index = -1;
        }

        // With add true and the status already present, the else branch runs and removes it. For
        // example, ["Connecting..."] with ("Connecting...", true) becomes an empty list.
        if (add && index < 0) {
            this.statusList.add(status);
        } else if (index >= 0) {
            this.statusList.remove(index);
            return;
        }

    }

    /**
     * The argument is stored as paused. True stops the poll loop and drops the handler.
     * False starts the loop, unless a handler already exists.
     */
    public final void setPaused(boolean paused) {
        this.paused = paused;
        if (this.paused) {
            if (this.pollHandler != null) {
                this.pollHandler.removeCallbacksAndMessages(null);
                this.pollHandler = null;
            }
        } else if (this.pollHandler == null) {
            // The handler must exist before refreshState runs, because refreshState posts its next
            // call on pollHandler.
            this.pollHandler = new Handler(Looper.getMainLooper());
            this.refreshState();
        }

    }

    // Polled every two seconds while the activity is active
    public final void refreshState() {
        AgentService agentSvc = AgentService.getInstance();
        // Service setup waits until both the service instance exists and its settings are ready.
        // Otherwise this poll only logs and still goes on to the shared refresh below.
        if (agentSvc != null && AgentService.isSettingsReady()) {
            // versionsLoaded is a static flag, so the version load and fetch happen once per
            // process, not once per activity.
            if (!AgentUtils.versionsLoaded) {
                Context ctx = this.getApplicationContext();
                AgentUtils.loadVersions(ctx, null);
                AgentUtils.fetchVersions(ctx);
                AgentUtils.versionsLoaded = true;
                AgentUtils.menuInstalled = this.homeInstalled;
            }

            if (!this.serviceBound) {
                this.serviceBound = true;
                AgentService.activityRef = new WeakReference<>(this);
                if (HeadsetProfile.isDeviceOwner()) {
                    HeadsetProfile.getInstance().getClass();
                    // Leftover running markers are cleared once. A HOME marker is deleted under
                    // the menu package name. Any other marker has its first eight characters
                    // dropped to get the name passed to deleteRunningMarker.
                    ArrayList markers = HeadsetProfile.listRunningMarkers();

                    for (int i = 0; i < markers.size(); ++i) {
                        if (((String) markers.get(i)).contains("HOME")) {
                            HeadsetProfile.deleteRunningMarker("com.NextWorld.NextWorldMenu");
                        } else {
                            HeadsetProfile.deleteRunningMarker(((String) markers.get(i)).substring(8));
                        }
                    }
                }

                AgentService service = AgentService.getInstance();
                service.getClass();
                HeadsetProfile profile = HeadsetProfile.getInstance();
                // The device API is configured only when the profile's vendor id matches 1.
                if (BitUtils.matches(profile.vendorId, 1)) {
                    service.getActivity();
                    profile.configureDeviceApi();
                }
            }
        } else {
            Log.e("NWAGENT-MAIN", "MainActivity update: AgentService is null");
        }

        // AppConfig.refresh runs on every poll, whether or not the service is ready.
        AppConfig.refresh(this);
        // The auth host is configured once initState compares at or above 3 and authState matches
        // 1. A failure is logged and polling continues.
        if (agentSvc != null && BitUtils.compare(agentSvc.initState, 3) >= 0 && BitUtils.matches(agentSvc.authState, 1)) {
            try {
                agentSvc.configureAuthHost(null);
            } catch (Exception e) {
                AppConfig.logError("NWAGENT-MAIN", e, null, null);
            }
        }

        // Passing false means the status refresh runs only while the window has focus.
        this.refreshStatus(false);
        // Because of short-circuit evaluation, connectWaitMs grows only while refreshing is set.
        // For example, starting from 0 it reaches 2000 on one poll and 4000 on the next, and the
        // second poll clears refreshing.
        if (AppConfig.refreshing && (this.connectWaitMs += 2000) > 3000) {
            // "Connecting..." is dropped only when it is the first entry and the network state no
            // longer matches 2.
            if (!this.statusList.isEmpty() && ((String) this.statusList.get(0)).equals("Connecting...") && !BitUtils.matches(AppConfig.networkState, 2)) {
                this.updateStatusList("Connecting...", false);
            }

            AppConfig.refreshing = false;
        }

        // The poll reschedules itself. setPaused(true) removes this pending callback and drops
        // the handler, which ends the loop.
        this.pollHandler.postDelayed(new MainActivityRunnable(this, 0), 2000L);
    }

    /**
     * The timestamp is stamped before the updater opens, which starts refreshStatus's 10000 ms gap
     * and isRecentlyChecked's 5-minute window.
     */
    public final void launchMenuUpdate() {
        this.lastUpdateCheckTime = new Date().getTime();
        AppRequireUpdateActivity.launchUpdater(this, "com.NextWorld.NextWorldMenu");
    }

    /**
     * Outside dev mode this method always returns false. In dev mode it returns true within 300000
     * ms of either timestamp; for example, a prompt 120000 ms ago gives true.
     */
    public final boolean isRecentlyChecked() {
        if (!AgentSettings.isDevMode()) {
            return false;
        } else {
            long curMs = (new Date()).getTime();
            return curMs - MainActivity.lastPromptTime < 300000L || curMs - this.lastUpdateCheckTime < 300000L;
        }
    }

    // Starts the menu app, or the updater when an update is pending or the menu is missing
    public final void launchMenu() {
        // The method does nothing while the network state matches 2 or AppConfig is still
        // refreshing.
        if (!BitUtils.matches(AppConfig.networkState, 2) && !AppConfig.refreshing) {
            // A pending agent update takes priority over a menu update. Both redirects are skipped
            // while isRecentlyChecked is true, so a recent check lets the user launch anyway.
            if (!this.isRecentlyChecked()) {
                if (this.agentNeedsUpdate) {
                    this.lastUpdateCheckTime = new Date().getTime();
                    AppRequireUpdateActivity.launchUpdater(this, "com.sysaza.agent");
                    return;
                }
                if (this.needsHomeUpdate) {
                    this.launchMenuUpdate();
                    return;
                }
            }
            // A missing menu app always leads to the updater, whether or not a check was made
            // recently.
            if (!this.homeInstalled) {
                this.launchMenuUpdate();
                return;
            }
            // "Loading..." becomes a status, which disables the settings container on the next
            // refresh. sessionFlag stops a later onCreate from re-adding "Connecting...".
            this.updateStatusList("Loading...", true);
            AgentService.sessionFlag = true;
            int i = 0;
            this.hasPendingLaunch = false;
            if (HeadsetProfile.isDeviceOwner()) {
                // The menu's running marker is deleted and created again, so exactly one exists
                // before the marker list is read.
                HeadsetProfile.deleteRunningMarker("com.NextWorld.NextWorldMenu");
                HeadsetProfile.createRunningMarker("com.NextWorld.NextWorldMenu");
                HeadsetProfile.getInstance().getClass();
                ArrayList markers = HeadsetProfile.listRunningMarkers();
                String pendingApp;
                // The loop finds the first marker without HOME and strips its first eight
                // characters. If every marker is a HOME marker, pendingApp is the empty string.
                while (true) {
                    if (i >= markers.size()) {
                        pendingApp = "";
                        break;
                    }
                    if (!((String) markers.get(i)).contains("HOME")) {
                        pendingApp = ((String) markers.get(i)).substring(8);
                        break;
                    }
                    i++;
                }
                if (!pendingApp.isEmpty()) {
                    // A delayed ActionRunnable is posted 3000 ms later. The menu is then started
                    // with the fromThirdPartyExit extra naming the pending app, and setFlags
                    // replaces any flags the launch intent already carried.
                    new Handler(Looper.getMainLooper()).postDelayed(new ActionRunnable(1), 3000L);
                    Intent launchIntent = getPackageManager()
                            .getLaunchIntentForPackage("com.NextWorld.NextWorldMenu");
                    if (launchIntent == null) {
                        Log.e("NW-UTILS", "Can't open app: com.NextWorld.NextWorldMenu");
                    } else {
                        launchIntent.putExtra("fromThirdPartyExit", pendingApp);
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            startActivity(launchIntent);
                        } catch (Throwable ignored) {
                            // a failed launch is ignored
                        }
                    }
                } else if (!AgentUtils.launchApp(this, "com.NextWorld.NextWorldMenu", Boolean.TRUE)) {
                    this.launchMenuUpdate();
                }
            } else if (!AgentUtils.launchApp(this, "com.NextWorld.NextWorldMenu", Boolean.TRUE)) {
                this.launchMenuUpdate();
            }
            // Every path that reaches this point moves the agent's task behind the app that was
            // just started.
            moveTaskToBack(true);
        }
    }

    // Rotates the loading spinner every 33 ms
    public final void spin() {
        // The angle grows by 33 each tick, and the rotation is -0.15 times that. After 30 ticks
        // (about one second) the angle is 990 and the rotation is -148.5 degrees.
        this.spinAngle += 33;
        // Rotation is skipped while the spinner is missing or disabled, but the loop keeps
        // ticking.
        if (this.spinner != null && this.spinner.isEnabled()) {
            this.spinner.setRotation(-0.15F * this.spinAngle);
        }

        // The loop reschedules itself and ends only when removeCallbacksAndMessages clears
        // spinHandler in onCreate or onDestroy.
        this.spinHandler.postDelayed(new MainActivityRunnable(this, 1), 33L);
    }

    public final void refreshStatus(boolean fromResume) {
        // The method acts only when called from resume or while the window has focus, and only
        // while the activity is not paused.
        if (fromResume || this.hasWindowFocus()) {
            if (!this.paused) {
                if (!this.storagePrepared) {
                    this.storagePrepared = true;
                    HeadsetProfile.getInstance().prepareStorage();
                }

                AgentService svc = AgentService.getInstance();
                if (svc != null) {
                    if (fromResume) {
                        // Settings are reloaded only on the resume path, not on every two-second
                        // poll.
                        AgentSettings.loadSettings();
                    }

                    boolean isOnline = BitUtils.matches(AppConfig.networkState, 3);
                    boolean isConnecting = BitUtils.matches(AppConfig.networkState, 2);
                    String statusMsg = "";
                    // hasConnected stays true after the first online poll. Only offline mode
                    // resets it.
                    if (isOnline) {
                        this.hasConnected = true;
                    }

                    boolean hasNet = AppConfig.hasNetwork;
                    boolean offline = AppConfig.isOfflineMode();
                    // Offline mode overrides both network flags, so none of the online branches
                    // below run.
                    if (offline) {
                        this.hasConnected = false;
                        isOnline = false;
                        isConnecting = false;
                    }

                    String pkgNorm;
                    // needsHomeUpdate becomes true when a latest version is listed and either the
                    // installed version is unknown or compareVersions(installed, latest) is
                    // negative. When offline or not listed, it becomes false.
                    if (isOnline) {
                        pkgNorm = AgentUtils.normalizePackage("com.NextWorld.NextWorldMenu");
                        HashMap versions = AgentUtils.latestVersions;
                        String latest = versions == null ? null : (String) versions.get(pkgNorm);
                        if (latest != null) {
                            String installed = AgentUtils.getVersion("com.NextWorld.NextWorldMenu");
                            this.needsHomeUpdate = installed == null || AgentUtils.compareVersions(installed, latest) < 0;
                        } else {
                            this.needsHomeUpdate = false;
                        }
                    } else {
                        this.needsHomeUpdate = false;
                    }

                    // The agent's own update flag uses the same rule as the menu's.
                    if (isOnline) {
                        pkgNorm = AgentUtils.normalizePackage("com.sysaza.agent");
                        HashMap versions = AgentUtils.latestVersions;
                        String latest = versions == null ? null : (String) versions.get(pkgNorm);
                        if (latest != null) {
                            String installed = AgentUtils.getVersion("com.sysaza.agent");
                            this.agentNeedsUpdate = installed == null || AgentUtils.compareVersions(installed, latest) < 0;
                        } else {
                            this.agentNeedsUpdate = false;
                        }
                    } else {
                        this.agentNeedsUpdate = false;
                    }

                    RemoteData.loadKept();
                    boolean authInvalid = AppConfig.responseCode == 401;
                    // Direct launch needs a company name, no 401 response, a remote config that is
                    // not disabled, and a device id other than NDEMOMODE.
                    this.canLaunchDirect = RemoteData.companyName != null && !authInvalid
                            && !RemoteData.disabled
                            && !RemoteData.remoteDeviceId.equals("NDEMOMODE");
                    if (this.buttonSet.networkButton != null) {
                        String menuLabel = this.getString(R.string.btn_menu_settings);
                        float menuAlpha = 0.5F;
                        if (isConnecting && !AppConfig.forceConnected) {
                            menuAlpha = 0.5F;
                            menuLabel = this.getString(R.string.btn_menu_network_loading);
                        } else if (isOnline && hasNet || AppConfig.forceConnected) {
                            if (RemoteData.disabled) {
                                menuAlpha = 0.5F;
                                menuLabel = this.getString(R.string.btn_menu_network_offline);
                            } else if (!AppConfig.refreshing) {
                                menuAlpha = 1.0F;
                                menuLabel = this.getString(R.string.btn_menu_settings_connected);
                            }
                        } else {
                            if (this.canLaunchDirect && (!AppConfig.requestDone || !AppConfig.requestFailed)) {
                                menuLabel = this.getString(R.string.btn_menu_network_auth_failure);
                            } else if (!hasNet && !authInvalid) {
                                menuLabel = this.getString(R.string.btn_menu_network_auth_failure);
                            } else {
                                menuLabel = this.getString(R.string.btn_menu_network_failure);
                            }

                            menuAlpha = 0.5F;
                        }

                        Resources res = this.getResources();
                        // The warning icon is chosen by comparing the label text with the
                        // auth-failure string, so both failure branches that use that string get
                        // it.
                        int iconRes = menuLabel.equals(this.getString(R.string.btn_menu_network_auth_failure)) ? R.drawable.btn_menu_network_warning : R.drawable.btn_menu_network_connected;
                        Drawable defIcon = res.getDrawable(iconRes, null);
                        this.buttonSet.networkButton.setCompoundDrawablesWithIntrinsicBounds(null, defIcon, null, null);
                        this.buttonSet.networkButton.setText(menuLabel);
                        this.buttonSet.networkButton.setAlpha(menuAlpha);
                    }

                    // Installation is rechecked on every pass, which also undoes any earlier
                    // forced false from the update branches below.
                    this.homeInstalled = AgentUtils.isPackageInstalled(this, "com.NextWorld.NextWorldMenu");
                    AgentUtils.menuInstalled = this.homeInstalled;
                    for (Button button : this.buttonSet.buttons) {
                        button.setVisibility(View.VISIBLE);
                    }

                    Log.i("NWAGENT-MAIN", "STATUS - fromResume: " + fromResume + " | isConnecting: " + isConnecting + " | isConnected: " + isOnline + " | isHomeInstalled: " + this.homeInstalled + " | hasNetwork: " + hasNet + " | hasConnected: " + this.hasConnected + " | isOfflineMode: " + offline);
                    // The connecting message is shown until the first connection, unless offline
                    // mode is on or authState compares at or above 3.
                    if (!offline && !this.hasConnected && BitUtils.compare(svc.authState, 3) < 0) {
                        statusMsg = this.getString(R.string.status_connecting);
                    } else if (!this.canLaunchDirect
                            || !RemoteData.companyId.equals(AppConfig.activeId)
                            || RemoteData.remoteDeviceId.equals("NDEMOMODE")
                            || RemoteData.disabled) {
                        if (authInvalid || AppConfig.requestFailed || RemoteData.disabled || AppConfig.statusMessage.isEmpty()) {
                            statusMsg = this.getString(R.string.error_network_access) + "\n(" + this.getString(R.string.error_network_failed_access) + ")\n" + this.getString(R.string.report_device_name) + ":\nenquiry@vendor.example\n" + this.getString(R.string.status_connected) + ":";
                        } else {
                            // A stored message that equals the connecting string is replaced by
                            // the company name, so an old connecting text is not shown as a
                            // result.
                            statusMsg = AppConfig.statusMessage.equals(this.getString(R.string.status_connecting)) ? RemoteData.companyName : AppConfig.statusMessage;
                        }
                    } else {
                        statusMsg = RemoteData.companyName;
                    }

                    // The message is stored before the host suffix is added, so the suffix never
                    // piles up across polls.
                    AppConfig.statusMessage = statusMsg;
                    if (!AgentSettings.isProd()) {
                        statusMsg = statusMsg + " (" + AgentSettings.hostType(AgentSettings.getHost()) + ")";
                    }

                    // The device's own id is shown unless every direct-launch condition holds and
                    // a non-empty remote device name exists.
                    String deviceId = HeadsetProfile.getDeviceId();
                    if (this.canLaunchDirect && RemoteData.deviceName != null
                            && !RemoteData.deviceName.isEmpty()
                            && RemoteData.companyId.equals(AppConfig.activeId)
                            && !RemoteData.remoteDeviceId.equals("NDEMOMODE")
                            && !RemoteData.disabled) {
                        deviceId = RemoteData.deviceName;
                    }

                    TextView deviceView = this.findViewById(R.id.text_name);
                    if (deviceView != null) {
                        deviceView.setText(deviceId);
                    }

                    this.detailText.setText(statusMsg);
                    Date tsDate = new Date();
                    // The timestamp uses the locale's 12-hour format, for example "3:07 PM", and
                    // refreshes on each pass.
                    String timeStr = (new SimpleDateFormat("h:mm a", Locale.getDefault())).format(tsDate);
                    TextView timeView = this.findViewById(R.id.text_timestamp);
                    timeView.setText(timeStr);
                    long now = (new Date()).getTime();
                    // An automatic prompt needs the current time to be past the updater's last
                    // check, more than 15 minutes since the last prompt, and more than 10 seconds
                    // since the last update check. An agent update is prompted before a menu
                    // update.
                    if ((new Date()).getTime() > AppRequireUpdateActivity.lastUpdateCheck && now - MainActivity.lastPromptTime > 900000L && now - this.lastUpdateCheckTime > 10000L) {
                        if (this.agentNeedsUpdate) {
                            MainActivity.lastPromptTime = now;
                            this.lastUpdateCheckTime = (new Date()).getTime();
                            AppRequireUpdateActivity.launchUpdater(this, "com.sysaza.agent");
                        } else if (this.needsHomeUpdate) {
                            MainActivity.lastPromptTime = now;
                            this.launchMenuUpdate();
                        }
                    }

                    // This reads as (hasNet || (homeInstalled && offline)) && compatible. For
                    // example, with no network, the menu installed, offline mode on and
                    // compatibility true, the result is true. Dev mode always forces true, and the
                    // value decides whether the main button is enabled.
                    boolean devMode = (hasNet || this.homeInstalled && offline) && AppConfig.compatible;
                    if (AgentSettings.isDevMode()) {
                        devMode = true;
                    }

                    if (!this.hasPendingLaunch) {
                        this.buttonLabel = this.getString(R.string.progress_connecting);
                        // Without direct launch, the label only reflects whether the menu is
                        // installed and whether a network is available for downloading it.
                        if (!this.canLaunchDirect) {
                            if (!this.homeInstalled) {
                                if (hasNet) {
                                    this.buttonLabel = this.getString(R.string.btn_download_menu);
                                } else {
                                    this.buttonLabel = this.getString(R.string.error_no_internet_install);
                                }
                            } else {
                                this.buttonLabel = this.getString(R.string.btn_launch);
                            }
                        } else {
                            // This launch label is overwritten by any of the branches below that
                            // match.
                            if (offline || !hasNet) {
                                this.buttonLabel = this.getString(R.string.btn_launch_offline);
                            } else {
                                this.buttonLabel = this.getString(R.string.btn_launch);
                            }

                            if (!this.homeInstalled) {
                                if (hasNet) {
                                    this.buttonLabel = this.getString(R.string.btn_download_menu);
                                } else {
                                    this.buttonLabel = this.getString(R.string.error_no_internet_install);
                                }
                            } else if (this.isRecentlyChecked()) {
                                this.buttonLabel = this.getString(R.string.btn_launch_recently);
                            } else if (this.agentNeedsUpdate) {
                                // Forcing homeInstalled false makes launchMenu open the updater.
                                // The next refresh reloads the real value.
                                this.homeInstalled = false;
                                this.buttonLabel = this.getString(R.string.btn_update_agent);
                            } else if (this.needsHomeUpdate) {
                                this.homeInstalled = false;
                                this.buttonLabel = this.getString(R.string.btn_update_menu);
                            }
                        }
                    }

                    // An incompatible configuration overrides every earlier label.
                    if (!AppConfig.compatible) {
                        this.buttonLabel = this.getString(R.string.update_available);
                    }

                    // Menu and agent must share the same major version
                    String rawVer = AgentUtils.getVersion("com.NextWorld.NextWorldMenu");
                    int homeMajor = 0;
                    if (rawVer != null && !rawVer.isEmpty()) {
                        int baseIdx = rawVer.indexOf(".");
                        String baseMajor = baseIdx > 0 ? rawVer.substring(0, baseIdx) : rawVer;

                        try {
                            homeMajor = Integer.parseInt(baseMajor);
                        } catch (Exception ignored) {
                            homeMajor = 0;
                        }
                    }

                    String agentVer = AgentUtils.getVersion("com.sysaza.agent");
                    int agentMajor = 0;
                    if (agentVer != null && !agentVer.isEmpty()) {
                        int dotIdx = agentVer.indexOf(".");
                        String agentMajorStr = dotIdx > 0 ? agentVer.substring(0, dotIdx) : agentVer;

                        try {
                            agentMajor = Integer.parseInt(agentMajorStr);
                        } catch (Exception ignored) {
                            agentMajor = 0;
                        }
                    }

                    // The mismatch check applies only while the menu is installed. Two unknown
                    // versions both count as 0 and therefore match.
                    if (homeMajor != agentMajor && this.homeInstalled) {
                        this.homeInstalled = false;
                        this.buttonLabel = this.getString(R.string.btn_update_menu);
                    }

                    // The status container shows only while connecting with a non-empty list, and
                    // the action container and main button take the complementary state. For
                    // example, connecting with ["Connecting..."] shows the status and hides the
                    // main button.
                    boolean empty = this.statusList.isEmpty();
                    boolean isLoading = !empty && ((String) this.statusList.get(0)).equals("Loading...");
                    BaseActivity.setViewEnabled(this.layoutSet.settingsContainer, !isLoading);
                    BaseActivity.setViewEnabled(this.layoutSet.statusContainer, isConnecting || !empty);
                    this.layoutSet.statusContainer.setVisibility(isConnecting && !empty ? View.VISIBLE : View.GONE);
                    BaseActivity.setViewEnabled(this.layoutSet.actionContainer, !(isConnecting && !empty));
                    BaseActivity.setViewEnabled(this.buttonSet.mainButton, !(isConnecting && !empty));
                    this.buttonSet.mainButton.setVisibility(!isConnecting || empty ? View.VISIBLE : View.GONE);
                    // This reads as (isOnline || offline || !hasNet || refreshing || (requestDone
                    // && requestFailed)). In those states, devMode decides whether the main button
                    // is enabled and at full alpha.
                    if (isOnline || offline || !hasNet || AppConfig.refreshing || AppConfig.requestDone && AppConfig.requestFailed) {
                        this.buttonSet.mainButton.setEnabled(devMode);
                        this.buttonSet.mainButton.setText(AppConfig.refreshing ? this.getString(R.string.btn_loading) : this.buttonLabel);
                        this.buttonSet.mainButton.setAlpha(devMode ? 1.0F : 0.5F);
                        this.statusText.setText(empty ? "" : (CharSequence) this.statusList.get(0));
                    } else if (isConnecting) {
                        this.statusText.setText(empty ? this.getString(R.string.status_connecting) : (CharSequence) this.statusList.get(0));
                    }
                }
            }
        }
    }
}
