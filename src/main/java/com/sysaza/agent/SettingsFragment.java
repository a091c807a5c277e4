/*
 * Shows the agent's preference screen and keeps its summaries, switches and visibility in step
 * with AgentSettings, AppConfig, AgentUtils and HeadsetProfile. rebuildPreferences writes the host
 * values into shared preferences, inflates R.xml.preferences and binds each key to a NamedTask
 * through bindPreference. onCreatePreferences then takes the kiosk switch out of its category.
 * Lifecycle callbacks queue delayed RefreshRunnables through scheduleRefresh, which keeps only the
 * newest one pending. Edits to server_host or server_name go through onSharedPreferenceChanged to
 * refreshService, which saves, rebuilds and schedules another refresh. The static activeInstance
 * and developerMode are shared by every instance.
 */
package com.sysaza.agent;

import agent.AgentServiceHook;
import agent.AgentSettings;
import agent.KioskModeAction;
import agent.NamedTask;
import agent.PreferenceAction;
import agent.PreferenceClickListener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceInflater;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import util.BitUtils;

import com.sysaza.agent.utils.VariableToggler;

import config.AppConfig;

import app.headset.HeadsetProfile;

import tasks.ModeSwitchTask;

import pending.PendingKeyRunnable;

import refresh.RefreshRunnable;

import agent.request.LaunchRequest;

import androidx.activity.result.ActivityResultLauncher;
import app.state.RequestContract;
import state.ResultRegistration;

import logging.ErrorLogger;

import app.util.AgentUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public class SettingsFragment
        extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    
    /**
     * Assigned once in the constructor, wrapping the AtomicReference that the registration fills
     * in.
     */
    public final ActivityResultLauncher resultLauncher;
    /**
     * Reassigned by every rebuildPreferences, which moves this fragment's change listener to the
     * new instance.
     */
    public SharedPreferences prefs;
    /**
     * These preferences are null if their keys are missing from the inflated XML, because
     * bindPreference returns null then.
     */
    public Preference lastConnectionPref;
    public VariableToggler kioskModePref;
    public SwitchPreference developerSwitchPref;
    /**
     * Replaced on each scheduleRefresh call; the onFragmentDestroy call clears whatever this
     * handler still holds.
     */
    public Handler delayHandler;
    /**
     * Cleared on destroy after its active flag is set false.
     */
    public AgentServiceHook serviceObserver;
    public int deviceIdTaps = 0;
    public int diagnosticsRuns = 0;
    /**
     * Epoch milliseconds of the last refreshService pass. A start value of 0 lets the first call
     * through the 500 ms gate.
     */
    public long lastRefreshTime = 0;
    /**
     * The key of the most recent shared-preference change. updateSummaries hands it to a
     * PendingKeyRunnable on every later refresh, because it is never cleared.
     */
    public String pendingKey = null;
    /**
     * Shown at most once by updateSummaries, which then nulls it.
     */
    public AlertDialog.Builder pendingDialog = null;
    /**
     * Maps each bound key to its task; binding the same key again replaces the earlier entry.
     */
    public final HashMap<String, NamedTask> bindings = new HashMap<>();
    /**
     * Set in onViewCreated, so it refers to the most recently created view's fragment.
     */
    public static SettingsFragment activeInstance;
    /**
     * Shared across instances. It is read by updateDeveloperGroup and is set in onViewCreated,
     * updateSummaries and reloadDevMode.
     */
    public static boolean developerMode;
    public Preference startPref;
    public Preference stopPref;
    public Preference agentVersionPref;
    public Preference homeVersionPref;
    public Preference deviceIdPref;
    
    public SettingsFragment() {
        // Registers the activity-result launcher before the fragment is created
        RequestContract contract = new RequestContract(2);
        ModeSwitchTask modeSwitchTask = new ModeSwitchTask(4);
        LaunchRequest callback = new LaunchRequest(19, this);
        // A state above 1 means the fragment is already past creation, where androidx refuses new
        // result registrations.
        if (this.state > 1) {
            throw new IllegalStateException(
                    "Fragment " + this + " is attempting to registerForActivityResult after being created. Fragments must call registerForActivityResult() before they are created (i.e. initialization, onAttach(), or onCreate()).");
        } else {
            AtomicReference ref = new AtomicReference();
            ResultRegistration observer = new ResultRegistration(this, callback,
                    ref, contract, modeSwitchTask);
            // The observer is registered at once or queued in onPreAttachedListeners. The launcher wraps the same
            // AtomicReference either way.
            if (this.state >= 0) {
                observer.register();
            } else {
                this.onPreAttachedListeners.add(observer);
            }
            
            // The launcher holds the same reference as the observer, so it can be built even
            // before registration has run.
            this.resultLauncher = new ActivityResultLauncher(ref);
        }
    }
    
    /**
     * The value is true only when AppConfig is unrestricted and either the connection state is 3 or
     * developerAllowed holds. The adapter is touched only on a change. Removing the runnable
     * before posting keeps at most one run pending.
     */
    public static void updateAvailability(Preference preference) {
        
        boolean available;
        // Example: if the config is not restricted and connectionState is 3, the result is true
        // whatever developerAllowed holds. If the config is restricted, the result is always
        // false.
        available = !AppConfig.isRestricted()
                && (BitUtils.same(AppConfig.connectionState, 3) || AppConfig.developerAllowed);
        if (preference.visible != available) {
            preference.visible = available;
            PreferenceGroupAdapter adapter = preference.listener;
            if (adapter != null) {
                Handler handler = adapter.handler;
                handler.removeCallbacks(adapter.syncRunnable);
                handler.post(adapter.syncRunnable);
            }
        }
        
    }
    
    /**
     * Writes "label vX" plus a status suffix into the summary, and does nothing for a null
     * preference. Example: with no installed version for the package and label "Agent", the
     * summary becomes "Agent (not installed)".
     */
    public static void setAppVersionSummary(Preference preference, String label, String packageName) {
        if (preference == null) {
            return;
        }
        String version = AgentUtils.getVersion(packageName);
        if (version == null) {
            preference.setSummary(label.concat(" (not installed)"));
            return;
        }
        
        String summary = label + " v" + version;
        String result;
        // A null latestVersions table selects the " (offline)" suffix.
        boolean online = AgentUtils.latestVersions != null;
        if (online) {
            String latest = AgentUtils.normalizePackage(packageName);
            HashMap versions = AgentUtils.latestVersions;
            if (versions == null) {
                latest = null;
            } else {
                latest = (String) versions.get(latest);
            }
            
            // A package with no entry in the table is reported as up to date, the same as one
            // whose version is current.
            if (latest != null) {
                String installed = AgentUtils.getVersion(packageName);
                // The installed version is read again. A compareVersions result below 0, meaning
                // it is older than the latest, selects the upgrade text built from the same table
                // lookup.
                if (installed == null || AgentUtils.compareVersions(installed, latest) < 0) {
                    StringBuilder builder = new StringBuilder().append(summary).append(" (upgrade to v");
                    latest = AgentUtils.normalizePackage(packageName);
                    versions = AgentUtils.latestVersions;
                    if (versions != null) {
                        latest = (String) versions.get(latest);
                    } else {
                        latest = null;
                    }
                    
                    result = ErrorLogger.concatAll(builder, latest, ")");
                } else {
                    result = ErrorLogger.concat(summary, " (up to date)");
                }
            } else {
                result = ErrorLogger.concat(summary, " (up to date)");
            }
        } else {
            result = ErrorLogger.concat(summary, " (offline)");
        }
        
        preference.setSummary(result);
    }
    
    @Override
    public final void onFragmentResume() {
        // Sets the fragment's called flag, which androidx checks after this lifecycle callback.
        this.called = true;
        // Each scheduleRefresh cancels the previous one, so of these three only the 1000 ms
        // refresh stays queued.
        this.scheduleRefresh(200);
        this.scheduleRefresh(500);
        this.scheduleRefresh(1000);
    }
    
    @Override
    public final void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (this.serviceObserver != null) {
            this.serviceObserver.active = false;
            this.serviceObserver = null;
        }
        if (this.prefs != null) {
            this.prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
        if (this.delayHandler != null) {
            this.delayHandler.removeCallbacksAndMessages(null);
        }
    }
    
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Published here, before the refreshes are queued, so other code can reach the live
        // fragment.
        activeInstance = this;
        developerMode = AgentSettings.isDevMode();
        this.serviceObserver = new AgentServiceHook(this.getBaseActivity());
        this.scheduleRefresh(200);
        this.scheduleRefresh(500);
        this.scheduleRefresh(1000);
    }
    
    @Override
    public final void onCreatePreferences() {
        // Must run first because findPreference below needs the inflated screen.
        this.rebuildPreferences();
        // Hide the kiosk mode switch by removing it from the system category
        Preference kioskToggle = (VariableToggler) this.findPreference("switchKioskMode");
        PreferenceCategory systemCategory = (PreferenceCategory) this.findPreference("system");
        // The removal is done by hand under the category lock: detach the toggle, drop its parent
        // link only if it points at this category, then remove it from the list.
        synchronized (systemCategory) {
            kioskToggle.onPrepareForRemoval();
            if (kioskToggle.parentGroup == systemCategory) {
                kioskToggle.parentGroup = null;
            }
            
            // If the toggle was not in the list, the id cache and second removal callback are
            // skipped.
            if (systemCategory.preferences.remove(kioskToggle)) {
                String key = kioskToggle.key;
                if (key != null) {
                    // The key-to-id entry lets a later re-add reuse the same id. The clear
                    // runnable is removed and reposted, so at most one is pending.
                    systemCategory.idRecycleCache
                            .put(key, kioskToggle.id);
                    Handler handler = systemCategory.handler;
                    handler.removeCallbacks(systemCategory.clearRecycleCacheRunnable);
                    handler.post(systemCategory.clearRecycleCacheRunnable);
                }
                
                if (systemCategory.attachedToHierarchy) {
                    kioskToggle.onPrepareForRemoval();
                }
            }
        }
        
        // Resyncs the adapter so the list stops showing the removed row.
        PreferenceGroupAdapter adapter = systemCategory.listener;
        if (adapter != null) {
            Handler handler = adapter.handler;
            Runnable runnable = adapter.syncRunnable;
            handler.removeCallbacks(runnable);
            handler.post(runnable);
        }
        
    }
    
    /**
     * Returns null without recording the task when the key is absent from the screen. Otherwise
     * the task is stored in bindings and the preference's clicks go through a
     * PreferenceClickListener.
     */
    public final Preference bindPreference(NamedTask task) {
        String name = task.name;
        Preference preference = this.findPreference(name);
        if (preference != null) {
            this.bindings.put(name, task);
            preference.onClickListener = new PreferenceClickListener(this, preference, task);
            return preference;
        } else {
            Log.e("NWAGENT-SETTINGS-VIEW", "cannot bind: " + name);
            return preference;
        }
    }
    
    public final void refreshService() {
        // Runs only when the service settings are ready and at least 500 ms have passed since the
        // last run. Example: last run at 10,000 ms, a call at 10,300 is skipped and a call at
        // 10,600 runs.
        if (AgentService.isSettingsReady()) {
            long now = (new Date()).getTime();
            if (now - this.lastRefreshTime >= 500L) {
                this.lastRefreshTime = now;
                AgentSettings.saveSettings();
                this.rebuildPreferences();
                
                try {
                    // A failure here is only logged, and the follow-up refresh is still scheduled.
                    AgentService.getInstance().configureAuthHost(null);
                } catch (Exception e) {
                    AppConfig.logError("NWAGENT-SETTINGS-VIEW", e, null, null);
                }
                
                this.scheduleRefresh(100);
            }
        }
    }
    
    /**
     * Must run after super.onCreate (see the check below). Callers are onCreatePreferences and
     * refreshService.
     */
    public final void rebuildPreferences() {
        if (this.prefs != null) {
            // Unregistered from the old and the new instance before the host values are written.
            // apply notifies only listeners registered at that moment, so these writes do not come
            // back through onSharedPreferenceChanged and trigger refreshService again.
            this.prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
        Context context = this.getContext();
        // The packageName + "_preferences" file is the one androidx PreferenceManager uses by
        // default, so the XML preferences read the values written here.
        this.prefs = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
        this.prefs.unregisterOnSharedPreferenceChangeListener(this);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("server_name", AgentSettings.hostType(AgentSettings.getHost()));
        editor.putString("server_host", AgentSettings.getHost());
        editor.apply();
        // Registered again so that user edits from the screen reach onSharedPreferenceChanged.
        this.prefs.registerOnSharedPreferenceChangeListener(this);
        for (Object value : this.prefs.getAll().values()) {
            if (value instanceof Preference) {
                Preference preference = (Preference) value;
                preference.onClickListener = this;
            }
        }
        
        // Preferences can only be inflated once preferenceManager exists, so calling this earlier throws.
        PreferenceManager manager = this.preferenceManager;
        if (manager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        } else {
            // Inflate the preference screen from XML and install it
            Context ctx = this.requireContext();
            // While noCommit is set, inflation defaults collect in the manager's editor, which is
            // applied once below before committing resumes.
            manager.noCommit = true;
            PreferenceInflater inflater = new PreferenceInflater(ctx, manager);
            XmlResourceParser parser = ctx.getResources().getXml(R.xml.preferences);
            
            PreferenceGroup inflated;
            try {
                inflated = inflater.inflate(parser);
            } finally {
                parser.close();
            }
            
            PreferenceScreen screen = (PreferenceScreen) inflated;
            screen.onAttachedToHierarchy(manager);
            SharedPreferences.Editor pendingEditor = manager.editor;
            if (pendingEditor != null) {
                pendingEditor.apply();
            }
            
            manager.noCommit = false;
            manager = this.preferenceManager;
            PreferenceGroup current = manager.preferenceScreen;
            // Only a different screen replaces the current one, and the old screen is detached
            // first.
            if (screen != current) {
                if (current != null) {
                    current.onDetached();
                }
                
                manager.preferenceScreen = screen;
                this.havePrefs = true;
                // After initialization, message 1 asks the fragment's handler to bind the new
                // screen to the list. The hasMessages check keeps it from being queued twice.
                if (this.initDone) {
                    Handler handler = this.handler;
                    if (!handler.hasMessages(1)) {
                        handler.obtainMessage(1).sendToTarget();
                    }
                }
            }
            
            // Every bind must finish before updateDeveloperGroup and updateAvailability, which
            // read the fields assigned here.
            this.bindPreference(new PreferenceAction(this, 10));
            this.bindPreference(new PreferenceAction(this, 13));
            this.startPref = this.bindPreference(new PreferenceAction(this, 14));
            this.stopPref = this.bindPreference(new PreferenceAction(this, 15));
            this.agentVersionPref = this.bindPreference(new PreferenceAction(this, 16));
            this.homeVersionPref = this.bindPreference(new PreferenceAction(this, 17));
            this.lastConnectionPref = this.bindPreference(new PreferenceAction(this, 18));
            this.deviceIdPref = this.bindPreference(new PreferenceAction(this, 19));
            this.kioskModePref = (VariableToggler) this.bindPreference(new KioskModeAction("switchKioskMode"));
            this.bindPreference(new PreferenceAction(this, 0));
            this.bindPreference(new PreferenceAction(this, 1));
            this.bindPreference(new PreferenceAction(this, 2));
            this.developerSwitchPref = (SwitchPreference) this.bindPreference(new PreferenceAction(this, 3));
            this.bindPreference(new PreferenceAction(this, 4));
            this.bindPreference(new PreferenceAction(this, 5));
            this.bindPreference(new PreferenceAction(this, 6));
            this.bindPreference(new PreferenceAction(this, 7));
            this.bindPreference(new PreferenceAction(this, 8));
            this.bindPreference(new PreferenceAction(this, 9));
            this.bindPreference(new PreferenceAction(this, 11));
            this.bindPreference(new PreferenceAction(this, 12));
            this.updateDeveloperGroup();
            updateAvailability(this.startPref);
            updateAvailability(this.stopPref);
        }
    }
    
    public final void updateSummaries() {
        // Dev mode is forced on for a non-production host, but it is never turned off here.
        if (!developerMode && !AgentSettings.isProd()) {
            developerMode = true;
        }

        updateDeveloperGroup();
        setAppVersionSummary(agentVersionPref, "Agent", "com.sysaza.agent");
        setAppVersionSummary(homeVersionPref, "Home", "com.NextWorld.NextWorldMenu");
        updateAvailability(startPref);
        updateAvailability(stopPref);

        var deviceId = HeadsetProfile.getDeviceId();
        var summary = ErrorLogger.join("Device Id: ", deviceId);
        var remoteId = HeadsetProfile.findRemoteDeviceId();
        // " (static)" is added only when the remote id equals the local device id.
        if (remoteId != null && remoteId.equals(deviceId)) {
            summary = ErrorLogger.concat(summary, " (static)");
        }
        String uniqueId = null;
        // If reading the Android id fails, the error is logged and the " - Unique Id" part is left
        // out.
        try {
            uniqueId = HeadsetProfile.getAndroidId(this.getContext());
        } catch (Exception e) {
            Log.e("NWAGENT-SETTINGS-VIEW", "Can't read uniqueId");
        }

        if (uniqueId != null) {
            summary = summary + " - Unique Id: " + uniqueId;
        }

        deviceIdPref.setSummary(summary);
        if (this.lastConnectionPref != null) {
            StringBuilder builder = new StringBuilder("Last connection at ");
            var lastConn = new Date(AppConfig.lastConnectionTime);
            // Times below 10 ms, including the unset 0, print "Never". Other times use
            // day-month-year at hour:minute with AM/PM in the default locale.
            String lastString = builder.append(lastConn.getTime() < 10L ? "Never"
                    : new SimpleDateFormat("dd-MMM-yyyy 'at' h:mm a", Locale.getDefault()).format(lastConn)).toString();
            lastConnectionPref.setSummary(lastString);
        }

        boolean kioskEnabled = false;
        try {
            // Only the exact string "TRUE" checks the switch. A missing setting or any exception
            // leaves it unchecked.
            kioskEnabled = AgentSettings.getSetting("KIOSK_MODE").equals("TRUE");
        } catch (Exception ignored) {
        }

        kioskModePref.setChecked(kioskEnabled);
        developerSwitchPref.setChecked(AgentSettings.isDevMode());
        // A local copy goes to the runnable. If the list view does not exist yet, the runnable is
        // stored for the fragment to run later; otherwise it runs now.
        String pendingCopy = pendingKey;
        if (pendingCopy != null) {
            var idleTask = new PendingKeyRunnable(9, this, pendingCopy);
            if (this.list == null) {
                this.selectPreferenceRunnable = idleTask;
            } else {
                idleTask.run();
            }
        }

        // Cleared after showing, so the dialog appears once.
        if (pendingDialog != null) {
            pendingDialog.show();
            pendingDialog = null;
        }
    }
    
    /**
     * Applies a changed DEV_MODE setting (PreferenceAction case 3): developerMode is reloaded from
     * it and the screen refreshed.
     */
    public final void reloadDevMode() {
        developerMode = AgentSettings.isDevMode();
        this.updateSummaries();
    }

    /**
     * Both enabled and visible follow developerMode. Each change is pushed only when it differs
     * from the current value, so repeated calls cost nothing.
     */
    public final void updateDeveloperGroup() {
        PreferenceGroup group = (PreferenceGroup) findPreference("developer");
        boolean prev = developerMode;
        if (group.enabled != prev) {
            group.enabled = prev;
            // Enabling or disabling the group also tells dependent preferences and redraws the
            // row.
            group.notifyDependencyChange(group.shouldDisableDependents());
            group.notifyChanged();
        }

        prev = developerMode;
        if (group.visible != prev) {
            group.visible = prev;
            PreferenceGroupAdapter listener = group.listener;
            // A visibility change needs an adapter resync, reposted so that at most one sync is
            // pending.
            if (listener != null) {
                Handler handler = listener.handler;
                Runnable runnable = listener.syncRunnable;
                handler.removeCallbacks(runnable);
                handler.post(runnable);
            }
        }
    }
    
    /**
     * Cancels everything on the previous handler before posting, so only the newest delay
     * survives. Example: calls with 200, 500 and 1000 back to back leave just the 1000 ms
     * RefreshRunnable.
     */
    public final void scheduleRefresh(int delayMs) {
        Handler previous = this.delayHandler;
        if (previous != null) {
            previous.removeCallbacksAndMessages(null);
        }

        this.delayHandler = new Handler(Looper.getMainLooper());
        this.delayHandler.postDelayed(new RefreshRunnable(delayMs, 2, this), delayMs);
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Returning false leaves click handling to the preference's own listener.
        return false;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

        // Stored before the value is read, so keys of any type, not only strings, become
        // pendingKey.
        this.pendingKey = key;

        String value = null;
        try {
            // getString throws for non-string values. The exception is swallowed and value stays
            // null, so such keys are ignored below.
            value = preferences.getString(key, null);
        } catch (Exception e) {
        }

        if (value != null) {
            // A new host is pushed to AgentSettings. If the host is the production one, DEV_MODE
            // is forced to FALSE before the refresh.
            if (key.equals("server_host") || key.equals("server_name")) {
                AgentSettings.setRemoteHost(value);
                if (AgentSettings.isProd()) {
                    AgentSettings.putSetting("DEV_MODE", "FALSE");
                }

                this.refreshService();
            }
        }

    }

}
