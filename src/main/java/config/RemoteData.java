package config;

import agent.request.FileStore;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import app.headset.HeadsetProfile;

import com.sysaza.agent.AgentService;

import common.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import messaging.MessageType;

import org.json.JSONObject;

/**
 * The device's remote data, from the API's answer to its authentication (also kept in
 * remote.data), and small helpers. The answer reads
 * {"device": {"deviceId", "name", "disabled"}, "company": {"id", "name"}}.
 */
public final class RemoteData {
    // company id ("0": none), company name, device name, device id the API knows the device by
    public static String companyId = "0";
    public static String companyName;
    public static String deviceName;
    public static String remoteDeviceId = "";
    // the device is disabled by its company
    public static boolean disabled;
    // the answer's text, null while none is loaded
    public static String authAnswer;
    // when the last answer was applied, as text
    public static String authTimeText;

    /**
     * Makes the remote data readable: without an answer in this run, the one kept in remote.data
     * is loaded.
     */
    public static void loadKept() {
        if (authAnswer == null) {
            String kept = FileStore.read(HeadsetProfile.getExternalFile("remote.data"));
            if (kept != null && !kept.trim().isEmpty()) {
                try {
                    apply(new JSONObject(kept));
                    authAnswer = kept;
                } catch (Exception e) {
                    AppConfig.logError("NWAGENT-REMOTE", e, "Cannot read remote.data", null);
                }
            }
        }
        if (companyId == null) {
            companyId = "0";
        }
        if (remoteDeviceId == null) {
            remoteDeviceId = "";
        }
    }

    /**
     * Takes the body of a successful authentication: stores its data, keeps it in remote.data and
     * passes it on to the clients.
     */
    public static void applyAuthAnswer(String body) {
        try {
            apply(new JSONObject(body));
            authAnswer = body;
            authTimeText = DateUtils.format(new Date());
            AppConfig.lastAuthTime = new Date().getTime();
            AppConfig.setActive(true);
            FileStore.write(HeadsetProfile.getExternalFile("remote.data"), body);
            AgentService.getController().sendMessage(MessageType.CLIENT_REMOTE_READ, body);
        } catch (Exception e) {
            AppConfig.logError("NWAGENT-REMOTE", e, "Invalid authentication answer", null);
        }
    }

    private static void apply(JSONObject answer) {
        JSONObject device = answer.optJSONObject("device");
        JSONObject company = answer.optJSONObject("company");
        companyId = company == null ? "0" : company.optString("id", "0");
        companyName = company == null ? null : company.optString("name", null);
        deviceName = device == null ? null : device.optString("name", null);
        remoteDeviceId = device == null ? "" : device.optString("deviceId", "");
        disabled = device != null && device.optBoolean("disabled", false);
        AppConfig.demoMode = remoteDeviceId.equals("NDEMOMODE");
    }

    /**
     * Undoes AgentMessenger's packing: "NWCA", then base64url without padding of the gzipped
     * UTF-8 text.
     */
    public static String unpack(String packed) throws Exception {
        byte[] compressed = Base64.getUrlDecoder().decode(packed.substring(4));
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
            byte[] buffer = new byte[4096];
            for (int n; (n = gzip.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
        }
        return new String(text.toByteArray(), StandardCharsets.UTF_8);
    }

    // While a monkey drives the UI, install flows that open system settings are skipped.
    public static boolean isUserAMonkey() {
        return ActivityManager.isUserAMonkey();
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    // A boolean theme attribute, or fallback when the theme lacks it.
    public static boolean resolveBoolean(Context context, int attr, boolean fallback) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true) && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            return value.data != 0;
        }
        return fallback;
    }
}
