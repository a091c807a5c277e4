/*
 * Static helpers for agent tests: they build fake JSON events, check that events are read back in
 * queue order, and move the agent between test modes. State is shared through static fields:
 * eventOrder and the seeded random give a repeatable event sequence, mode holds the last requested
 * mode, and appContext must be set before runOnMainThread is called off the main thread.
 * runOnMainThread, switchMode and testAuth pass any failure on unchecked through sneakyThrow, so
 * callers get the original exception. testAuth first switches to mode 3, then waits for the remote
 * settings callback and for the agent to become ready.
 */
package agent.test;

import config.AppConfig;
import config.RemoteData;

import tasks.ModeSwitchTask;

import work.MainThreadTask;

import agent.AgentSettings;

import agent.SettingsCallback;

import agent.request.EventManager;

import agent.request.FileStore;

import com.sysaza.agent.AgentService;

import app.headset.HeadsetProfile;

import android.os.Looper;
import android.util.Log;

import app.base.ActivityContext;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import util.BitUtils;

import common.DateUtils;

public abstract class TestUtils {
    public static final String[] taskTypes = {"state-enter", "state-exit", "question", "answer"};
    public static final String[] subjects = {"Hazardous Milk", "Secret Ladder", "Bucket of Fish", "VR"};
    public static final String[] questionTemplates = {"Is this a %s?", "Did you happen to see where I put the %s?",
            "Is that a %s in your pocket?", "Where were you when the %s struck?"};
    public static final String[] answers = {"Yes", "No", "Maybe", "Eight or more"};
    /**
     * Incremented before use, so the first event built has order 1; nothing here resets it.
     */
    public static int eventOrder = 0;
    public static String sessionId = null;
    /**
     * Fixed seed, so the same sequence of createTaskEvent calls yields the same task types and
     * values on every run.
     */
    public static Random random = new Random(0);
    public static int mode = 1;

    /**
     * Its main executor receives tasks sent from background threads, so it must be set before
     * those calls.
     */
    public static ActivityContext appContext = null;

    /**
     * Where sent stands among the read events, which must be after last: the agent's own events may
     * stand between the ones a test queued, but none of those may be missing, changed or out of order.
     */
    public static int readBackAfter(List events, Object sent, int last) throws Exception {
        // indexOf gives -1 for an absent event, so a missing event fails the same check as one
        // read out of order. Example: with events [a, x, b], sent b and last 0, b is at 2, and 2
        // is returned to pass as last for the next event; start with last -1.
        int at = events.indexOf(sent);
        if (at <= last) {
            throw new Exception("An event was not read back in the order it was queued: " + sent);
        }
        return at;
    }

    public static void resetTestLog() throws Exception {
        String log = HeadsetProfile.getExternalFile("test-log.log");
        // The log is emptied before the event manager reloads, and the 200 ms pause comes after
        // the reload, before the caller goes on.
        FileStore.writeText(log, "");
        EventManager.getInstance().reload();
        Thread.currentThread().sleep(200);
    }

    public static JSONObject buildEvent(String type) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("TYPE", type);
        event.put("order", ++eventOrder);
        event.put("sessionId", sessionId);
        event.put("time", DateUtils.format(new Date()));
        return event;
    }

    public static JSONObject createTaskEvent() throws JSONException {
        JSONObject event = buildEvent("taskevent");
        // Each branch takes a different number of draws from the shared random (two for a
        // question, one otherwise), which shifts the values every later event receives.
        int it = random.nextInt(taskTypes.length);
        String taskType = taskTypes[it];
        event.put("task", taskType);
        String value = "";
        if (taskType == "question") {//question must be asked
            int it2 = random.nextInt(questionTemplates.length);
            // Example: template 0 with subject "VR" gives "Is this a VR?".
            value = String.format(questionTemplates[it2], subjects[random.nextInt(subjects.length)]);
        } else if (taskType == "answer") {//answer must be given
            int it2 = random.nextInt(answers.length);
            value = answers[it2];
        } else {//task value must be given
            value = subjects[random.nextInt(subjects.length)];
        }
        event.put("subTask", "UnitTest");
        event.put("value", value);
        return event;
    }

    /** Runs through a task on the main thread.
     *
     * This will run synchronously if it is already on the main thread.
     * Any errors will be thrown from this method.
     */
    public static void runOnMainThread(ThrowingTask task) {
        try {
            // One-element arrays let the wrapper report completion and any error back to this
            // method from the main thread.
            boolean[] taskComplete = new boolean[1];
            Throwable[] error = new Throwable[1];
            //wrapping the task in callbacks
            Runnable taskWrapper = new MainThreadTask(task, error, taskComplete, 3);

            //already on the main thread: run directly
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                // Runs inline, because posting to the main thread and then sleeping here would
                // block the thread that has to run the task.
                taskWrapper.run();
            }
            else {
                appContext.getMainExecutor().execute(taskWrapper);

                //doing nothing while we wait for the task to complete
                do {
                    // Polls every 100 ms, with no time limit, until the wrapper marks the task
                    // complete.
                    Thread.currentThread().sleep(100);
                } while (!taskComplete[0]);
            }
            if (error[0] != null) {
                // An error caught by the wrapper is raised again here, on the calling thread.
                throw error[0];
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void switchMode(int newMode) {
        try {
            // When BitUtils.matches accepts the current mode against the requested one, nothing is
            // switched and mode is unchanged.
            if (BitUtils.matches(mode, newMode)) {
                return;
            }
            // Test modes point the agent at devHost; when the settings report production, a fixed
            // development host is used instead of the configured one.
            String devHost = AgentSettings.getHost();
            if (AgentSettings.isProd()) {
                devHost = "https://devapi.example";
            }
            // Set before the switch is tried, so after a failure mode still holds the requested
            // value and the error message names it.
            mode = newMode;
            try {
                // Mode 1 undoes the test setup: it clears the device id override and the test log
                // file, turns offline auth off, reloads settings and resets the auth host.
                if (BitUtils.matches(mode, 1)) {
                    HeadsetProfile.deviceIdOverride = null;
                    AppConfig.setOfflineAuth(false);
                    EventManager.getInstance().logFile = null;
                    runOnMainThread(new ModeSwitchTask(6));
                    AgentSettings.loadSettings();
                    AgentService.getInstance().configureAuthHost(null);
                }
                else {
                    //forcing dev mode on
                    AgentSettings.putSetting("DEV_MODE", "TRUE");
                    // Mode 2 turns on offline auth; any other test mode, such as 3, keeps online
                    // auth, and each case runs its own ModeSwitchTask.
                    if (BitUtils.matches(mode, 2)) {
                        AppConfig.setOfflineAuth(true);
                        runOnMainThread(new ModeSwitchTask(7));
                    }
                    else {
                        AppConfig.setOfflineAuth(false);
                        runOnMainThread(new ModeSwitchTask(8));
                    }
                    AgentSettings.setRemoteHost(devHost);
                    //clearing the test log
                    try {
                        // A failed log reset is only logged, so the switch still goes on to the
                        // storage check.
                        resetTestLog();
                    }
                    catch (Exception e) {
                        AppConfig.logError("NWAGENT-TEST-UTILS", e, null, null);
                    }
                    // Stops the switch if the event manager still uses production storage, before
                    // the test log file and device id override are set.
                    if (EventManager.getInstance().getStorage().equals(EventManager.production.getStorage())) {
                        throw new Exception("Production event queue loaded.");
                    }
                    EventManager.getInstance().logFile = HeadsetProfile.getExternalFile("test-log.log");
                    HeadsetProfile.deviceIdOverride = "NBBBBBBB";
                }
                //waiting a bit after switching
                Thread.currentThread().sleep(100);
            }
            catch(Throwable t) {
                AppConfig.logError("NWAGENT-TEST-UTILS", t, null, null);
                //mode seems to not have been switched
                throw new Exception("Tester could not switch to mode " + switch(mode) {
                    case 3 -> "TestDevice";
                    case 2 -> "TestOffline";
                    case 1 -> "Disabled";
                    default -> throw new NullPointerException();
                }+": "+t.getMessage());
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void testAuth() {
        try {
            Log.i("NWAGENT-TEST-UTILS", "test auth beginning...");
            // Mode 3 means online auth against devHost; the 3 second sleep comes before the
            // production check.
            switchMode(3);
            Thread.currentThread().sleep(3000);
            if (AgentSettings.isProd()) {
                throw new Exception("Cannot auth on production.");
            }
            Exception[] settingsError = new Exception[1];
            boolean[] complete = new boolean[1];
            Log.i("NWAGENT-TEST-UTILS", "test auth loading remote data...");
            AgentService.getInstance().configureAuthHost(new SettingsCallback(1, complete, settingsError));
            // The settings callback has 10 seconds, polled every 100 ms, to set complete[0].
            Date txDeadline = new Date(new Date().getTime() + 10 * 1000);
            while (!complete[0]) {
                Thread.currentThread().sleep(100);
                if (new Date().getTime() > txDeadline.getTime()) {
                    throw new Exception("test auth request timed out.");
                }
            }
            Log.i("NWAGENT-TEST-UTILS", "test auth waiting for agent to recognise connection...");
            //checking the company id has updated
            Date deadline = new Date(new Date().getTime() + 2 * 1000);
            while (AgentService.getInstance() == null || !AgentService.getInstance().isReady() || RemoteData.companyId == null || RemoteData.companyId.isEmpty() || RemoteData.companyId.equals("0")) {
                Thread.currentThread().sleep(100);
                if (new Date().getTime() > deadline.getTime()) {
                    throw new Exception("test auth connection timed out.");
                }
            }
            if (AgentSettings.isProd()) {
                throw new Exception("test auth switched to production some time.");
            }
            // Any company id other than "5" fails the test.
            if (!RemoteData.companyId.equals("5")) {
                throw new Exception("test auth got unexpected company.");
            }
            // A callback error is raised only after the connection checks pass, so a timeout or a
            // wrong company is reported first.
            if (settingsError[0] != null) {
                throw settingsError[0];
            }
            Log.i("NWAGENT-TEST-UTILS", "test auth complete");
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    //rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so no throws clause is needed; the
        // return type lets callers write throw sneakyThrow(t) so the compiler treats that path as
        // ending.
        throw (T) thrown;
    }

}
