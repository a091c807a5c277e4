package config;

import agent.AgentSettings;
import agent.request.RequestResult;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.TypedValue;

import com.sysaza.agent.AgentService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * The agent's connection state and error logging. networkState and connectionState hold the same state:
 * 1 not connected, 2 connecting, 3 connected to the API.
 */
public class AppConfig {
    public static int networkState = 1;
    public static int connectionState = 1;
    // the device has a connected network (networkReady is the same answer, read by downloads)
    public static boolean hasNetwork = false;
    public static boolean networkReady = false;
    // a connection check started by checkNetwork is running
    public static boolean refreshing = false;
    // the last authentication has come back; requestFailed: it got no answer from the API
    public static boolean requestDone = false;
    public static boolean requestFailed = false;
    // HTTP status of the last authentication (401: the device is not known)
    public static int responseCode = 0;
    public static String statusMessage = "";
    // company id the API confirmed in this run, null until then
    public static String activeId = null;
    public static boolean compatible = true;
    public static boolean forceConnected = false;
    // offline mode switched on explicitly: requests that don't allow offline use are refused
    public static boolean offlineAuth = false;
    public static long lastAuthTime = 0L;
    public static long lastConnectionTime = 0L;
    // a demo device (NDEMOMODE): its events are not posted
    public static boolean demoMode = false;
    public static boolean inForeground = false;
    // dev mode lets the update tools run without a connection
    public static boolean developerAllowed = false;
    public static boolean suspended = false;
    public static boolean shuttingDown = false;
    // the daily offline prompt
    public static boolean promptEnabled = true;
    public static long nextPromptTime = 0L;
    public static boolean disableEventReporting = false;

    /**
     * Starts a connection check: the network is looked up and, once the service runs, the device
     * authenticates again; refreshing stays set until the answer arrives.
     */
    public static void checkNetwork(Context context) {
        refreshing = true;
        requestNetwork(context);
        AgentService service = AgentService.getInstance();
        if (service != null && service.initState >= 3) {
            service.configureAuthHost(null);
        }
        applyState();
    }

    // Takes the network and settings as they are now and sets the connection state from them.
    public static void refresh(Context context) {
        requestNetwork(context);
        if (AgentService.isSettingsReady()) {
            developerAllowed = AgentSettings.isDevMode();
        }
        applyState();
    }

    public static boolean requestNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        hasNetwork = info != null && info.isConnected();
        networkReady = hasNetwork;
        return hasNetwork;
    }

    /**
     * Both halves of an authentication check are in: answered is true when the API answered
     * (success or 401), online whether the device had a network, result the answer (null for 401).
     */
    public static void onBothResults(boolean answered, boolean online, RequestResult result) {
        hasNetwork = online;
        networkReady = online;
        requestDone = true;
        requestFailed = !answered;
        responseCode = result == null ? 401 : result.isSuccess() ? 200 : result.error.statusCode;
        if (answered) {
            lastConnectionTime = new Date().getTime();
        }
        refreshing = false;
        applyState();
    }

    // Connected once the API accepted the device; connecting while the answer is awaited.
    public static void applyState() {
        int state;
        if (!hasNetwork) {
            state = 1;
        } else if (!requestDone) {
            state = 2;
        } else {
            state = !requestFailed && responseCode == 200 ? 3 : 1;
        }
        networkState = state;
        connectionState = state;
    }

    public static void setActive(boolean active) {
        activeId = active ? RemoteData.companyId : null;
    }

    public static void setOfflineAuth(boolean offline) {
        offlineAuth = offline;
    }

    public static boolean isOffline() {
        return offlineAuth;
    }

    /**
     * Offline mode: switched on, or the API cannot be reached while the device still has the data
     * of an earlier authentication.
     */
    public static boolean isOfflineMode() {
        return offlineAuth || requestDone && requestFailed && RemoteData.authAnswer != null;
    }

    // A disabled or demo device may not use the update tools.
    public static boolean isRestricted() {
        return RemoteData.disabled || demoMode;
    }

    public static void logError(String tag, Throwable error, String message, Object detail) {
        Log.e(tag, (message == null ? "" : message + ": ") + error + (detail == null ? "" : " (" + detail + ")"), error);
    }

    public static void reportError(String tag, Throwable error, String message, Object detail) {
        logError(tag, error, message, detail);
    }

    public static void logException(String tag, Throwable error, String message, Object detail) {
        logError(tag, error, message, detail);
    }

    public static String stackTraceOf(Throwable error) {
        StringWriter text = new StringWriter();
        error.printStackTrace(new PrintWriter(text));
        return text.toString();
    }

    public static void addSuppressed(Throwable cause, Throwable suppressed) {
        cause.addSuppressed(suppressed);
    }

    // An int or dimension (in pixels) theme attribute, or fallback when the theme lacks it.
    public static int resolveInt(Context context, int attr, int fallback) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return fallback;
        }
        if (value.type == TypedValue.TYPE_DIMENSION) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return value.data;
    }
}
