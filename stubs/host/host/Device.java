// Stand-in for the headset (not a real device): boots the app under Robolectric against stubs/api, runs the
// main looper, starts the services and activities the app asks for, and records intents sent to other apps.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import api.ApiServer;

import com.sysaza.agent.AgentService;
import com.sysaza.agent.MainActivity;

import config.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Device {
    public final ApiServer api;
    public final Application app;
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();
    /** Intents the app sent to other apps or to the system, in order. */
    public final List<Intent> sent = new ArrayList<>();
    public java.util.function.Consumer<String> printer = line -> { };
    final List<PackageInstaller> watched = new ArrayList<>();
    /** Another app's screen is in front: the agent's top screen is stopped until the user comes back. */
    public boolean away;

    /** Starts the stand-in API, points the app's nw-settings.ini at it and gives the headset a known id. */
    public Device() throws IOException {
        this("NBBBBBBB");
    }

    public Device(String deviceId) throws IOException {
        api = ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        write("nw-settings.ini", "HOST=" + api.baseUrl() + "\n");
        if (deviceId != null) {
            write("deviceId.data", deviceId);
        }
        watchInstaller(app);
    }

    /** Writes a file into the app's external files dir, where the headset keeps its settings. */
    public void write(String name, String text) throws IOException {
        try (FileWriter out = new FileWriter(new File(app.getExternalFilesDir(null), name))) {
            out.write(text);
        }
    }

    /** Sends the launcher intent to MainActivity and lets the app settle. */
    public MainActivity boot() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, MainActivity.class));
        MainActivity main = (MainActivity) open(launch);
        pump();
        return main;
    }

    /** Opens one of the app's activities from an intent, as the system would, and puts it on top. */
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            boolean paused = !stack.isEmpty() && !away;
            if (paused) {
                top().pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
            if (controller.get().isFinishing()) {
                // finished in onCreate: destroyed without being started; the screen in front before stays
                controller.destroy();
                if (paused) {
                    resumeTop();
                }
                return controller.get();
            }
            away = false;
            // the headset gives the window focus to the activity on top (MainActivity's polling reads it)
            controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
            stack.add(controller);
            watchInstaller(controller.get());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** Marks another app as installed on the headset. */
    public void install(String packageName, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
        resolve.activityInfo = new android.content.pm.ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".MainActivity";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, resolve);
    }

    /** A context may have its own PackageInstaller: the device finishes the sessions committed on any of them. */
    void watchInstaller(android.content.Context context) {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        if (watched.contains(installer)) {
            return;
        }
        watched.add(installer);
        installer.registerSessionCallback(new PackageInstaller.SessionCallback() {
            public void onCreated(int id) { }
            public void onBadgingChanged(int id) { }
            public void onActiveChanged(int id, boolean active) { }
            public void onProgressChanged(int id, float progress) { }
            public void onFinished(int id, boolean success) {
                finishInstall(installer, id);
            }
        }, new android.os.Handler(Looper.getMainLooper()));
    }

    /**
     * Robolectric's session drops the written bytes and reports the commit without a status, so the device
     * installs the newest stand-in APK the app wrote into its files dirs ("package=..." and "versionName=..."
     * lines), puts the installer's status into the session's status intent and announces PACKAGE_ADDED.
     */
    void finishInstall(PackageInstaller installer, int sessionId) {
        File apk = null;
        for (File dir : new File[] {app.getFilesDir(), app.getExternalFilesDir(null)}) {
            apk = newestApk(dir, apk);
        }
        Properties manifest = new Properties();
        try (FileReader in = new FileReader(apk)) {
            manifest.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String pkg = manifest.getProperty("package");
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg);
        if (installed != null) {
            installed.versionName = manifest.getProperty("versionName"); // an update keeps the app's parts
        } else {
            install(pkg, manifest.getProperty("versionName"));
        }
        Object session = ReflectionHelpers.<Map<Integer, Object>>getField(shadowOf(installer), "sessions").get(sessionId);
        IntentSender sender = ReflectionHelpers.getField(Shadow.extract(session), "statusReceiver");
        shadowOf(((RoboIntentSender) sender).getPendingIntent()).getSavedIntent()
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, pkg).putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId);
        printer.accept("installed " + pkg + " " + manifest.getProperty("versionName") + " from " + apk.getName());
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", pkg, null)));
    }

    static File newestApk(File dir, File best) {
        File[] files = dir == null ? null : dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                best = newestApk(file, best);
            } else if (file.getName().endsWith(".apk") && (best == null || file.lastModified() > best.lastModified())) {
                best = file;
            }
        }
        return best;
    }

    /** Where the device keeps the app's log for its logcat (stubs/host/bin/logcat). */
    public static final File LOG = new File(System.getProperty("java.io.tmpdir"), "agent-device-" + ProcessHandle.current().pid() + ".log");
    int logged = 0;

    void keepLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        if (logs.size() < logged) {
            logged = 0;
        } else if (logs.size() == logged) {
            return;
        }
        try (FileWriter out = new FileWriter(LOG, logged > 0)) {
            for (; logged < logs.size(); logged++) {
                ShadowLog.LogItem item = logs.get(logged);
                out.write("VDIWEA".charAt(Math.max(0, Math.min(5, item.type - 2))) + "/" + item.tag + ": " + item.msg + "\n");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what the main looper holds, starts requested services and activities, until nothing is left. */
    public void pump() {
        for (int round = 0; round < 50; round++) {
            keepLog();
            shadowOf(Looper.getMainLooper()).idle();
            boolean more = false;
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                more = true;
                startService(service);
            }
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                more = true;
                handleStarted(next);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    boolean stopped = away && i == stack.size() - 1;
                    ActivityController<? extends Activity> finished = stack.remove(i);
                    (stopped ? finished : finished.pause().stop()).destroy();
                    more = true;
                    if (i == stack.size() && !stack.isEmpty() && !away) {
                        resumeTop();
                    }
                }
            }
            if (!more) {
                return;
            }
        }
    }

    /** Lets real time pass (network threads and timers run) while the main looper keeps running. */
    public void waitFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            pump();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        pump();
    }

    void startService(Intent intent) {
        try {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            for (Service running : services) {
                if (running.getClass() == cls) {
                    running.onStartCommand(intent, 0, 1);
                    return;
                }
            }
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    void handleStarted(Intent intent) {
        ComponentName target = intent.getComponent();
        if (target != null && target.getPackageName().equals(app.getPackageName())) {
            open(intent);
        } else {
            sent.add(intent);
            printer.accept("intent to other app: " + intent + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
            if (!stack.isEmpty() && !away) {
                top().pause().stop();
                away = true;
            }
            if (Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(intent.getAction())) {
                // the user allows the agent to install apps and goes back
                shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
                answer(intent, Activity.RESULT_OK);
            } else if (Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(intent.getAction())) {
                // the user exempts the agent from battery optimizations and goes back
                shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
                answer(intent, Activity.RESULT_OK);
            } else if (Intent.ACTION_DELETE.equals(intent.getAction())) {
                // the user confirms: the package leaves the headset
                shadowOf(app.getPackageManager()).removePackage(intent.getData().getSchemeSpecificPart());
                printer.accept("uninstalled " + intent.getData().getSchemeSpecificPart());
                answer(intent, intent.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false) ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            }
        }
    }

    /**
     * The user goes back from the system's screen: the screen that asked for a result gets it; the uninstaller
     * gives RESULT_OK only when asked to return its result.
     */
    void answer(Intent intent, int resultCode) {
        top().restart();
        ShadowActivity.IntentForResult asked = shadowOf(top().get()).peekNextStartedActivityForResult();
        if (asked != null && asked.intent == intent) {
            shadowOf(top().get()).receiveResult(intent, resultCode, null);
        }
        away = false;
        top().resume().windowFocusChanged(true);
    }

    /** The agent's top screen comes to the front again. */
    void resumeTop() {
        away = false;
        top().restart().resume().windowFocusChanged(true);
    }

    /** The back key: leaves another app's screen for the agent's, or goes back in the agent. */
    public void back() {
        if (away) {
            resumeTop();
        } else {
            top().get().onBackPressed();
        }
        pump();
    }

    /** The dialog on top, if one shows. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The root view that a user sees: the open dialog's, or the top activity's. */
    public View screenRoot() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().get().getWindow().getDecorView();
    }

    /** Clicks the visible view whose text or id name is the given one, or its nearest clickable parent. */
    public boolean click(String what) {
        View view = find(screenRoot(), what);
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view == null) {
            return false;
        }
        boolean done = view.performClick();
        pump();
        return done;
    }

    /** Types text into the visible text field, as the user does; false when none shows. */
    public boolean type(String text) {
        EditText field = field(screenRoot());
        if (field != null) {
            field.setText(text);
        }
        return field != null;
    }

    static EditText field(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Makes the agent the device owner, as a kiosk headset is provisioned. */
    public void owner() {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, "com.sysaza.agent.Admin");
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setDeviceOwner(admin);
    }

    /**
     * Takes the headset offline: the network and the API are gone, the app's files stay; the agent
     * service starts again, as after the headset's restart, whose new process has no company
     * authenticated yet.
     */
    public void offline() {
        api.stop();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (Service service : services) {
            service.onDestroy();
        }
        services.clear();
        AppConfig.activeId = null;
        startService(new Intent(app, AgentService.class));
        pump();
    }

    public View find(View view, String what) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && what.equalsIgnoreCase(String.valueOf(((TextView) view).getText()))
                || what.equals(idName(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** The visible texts under a view, one line each: "[id] text", marked when disabled. */
    public static void describe(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = idName(view);
            out.add((id != null ? "[" + id + "] " : "") + ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    /** What the screen shows: the top activity, its title, its texts, and an open dialog's texts. */
    public List<String> screen() {
        pump();
        List<String> out = new ArrayList<>();
        Activity activity = top().get();
        out.add("activity: " + activity.getClass().getSimpleName() + "  title: " + activity.getTitle());
        describe(activity.getWindow().getDecorView(), out);
        Dialog dialog = dialog();
        if (dialog != null) {
            out.add("dialog:");
            describe(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    public void stop() {
        for (Service service : services) {
            service.onDestroy();
        }
        api.stop();
    }
}
