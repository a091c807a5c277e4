// Stand-in for the headset (not a real device): boots the app under Robolectric against stubs/api, runs the
// main looper, starts the services and activities the app asks for, and records intents sent to other apps.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import api.ApiServer;

import com.sysaza.agent.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Device {
    public final ApiServer api;
    public final Application app;
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();
    /** Intents the app sent to other apps or to the system, in order. */
    public final List<Intent> sent = new ArrayList<>();
    public java.util.function.Consumer<String> printer = line -> { };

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
            if (!stack.isEmpty()) {
                top().pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            stack.add(controller);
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

    /** Runs what the main looper holds, starts requested services and activities, until nothing is left. */
    public void pump() {
        for (int round = 0; round < 50; round++) {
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
                    stack.remove(i).pause().stop().destroy();
                    more = true;
                    if (i == stack.size() && !stack.isEmpty()) {
                        top().restart().resume();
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
        }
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
        api.stop();
    }
}
