package agent;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sysaza.agent.AgentService;

import app.headset.HeadsetProfile;

import agent.request.EventManager;
import agent.request.FileStore;

import config.AppConfig;
import config.RemoteData;
import logging.ErrorLogger;
import util.BitUtils;

import java.util.Locale;
import java.util.regex.Pattern;

public abstract class AgentSettings {
    public static final String[] KEYS = new String[]{"KIOSK_MODE", "HOST", "DEV_MODE"};
    public static Bundle settings;
    public static boolean saving;
    public static int loadState;
    public static boolean permissionsGranted;
    public static String customHost;
    public static Bundle defaults;

    static {
    settings = new Bundle();
    customHost = null;
    permissionsGranted = false;
    defaults = null;
    AgentSettings.saving = false;
    loadState = 1;
    }

    public static Bundle getDefaults() {
        if(AgentSettings.defaults == null) {
            AgentSettings.defaults = new Bundle();
            for(int i = 0; i < AgentSettings.KEYS.length; ++i) {
                String key = AgentSettings.KEYS[i];
                String normalized = AgentSettings.normalizeKey(key);
                String value;
                if(normalized.equals("HOST")) {
                    value = "https://api.service.example";
                }
                else if(normalized.equals("KIOSK_MODE")) {
                    value = "TRUE";
                }
                else {
                    value = null;
                }

                if(value != null) {
                    AgentSettings.defaults.putString(key, value);
                }
            }
        }

        return AgentSettings.defaults;
    }

    public static String getHost() {
        return AgentSettings.customHost != null ? AgentSettings.customHost : AgentSettings.normalizeHost(AgentSettings.getSetting("HOST"));
    }

    public static String hostType(String host) {
        String type;
        if(host == null) {
            return null;
        }
        else if(AgentSettings.normalizeHost("prod").equals(host)) {
            type = "prod";
        }
        else {
            type = AgentSettings.normalizeHost("dev").equals(host) ? "dev" : "custom";
        }

        return type;
    }

    public static String getSetting(String key) {
        String normalized = AgentSettings.normalizeKey(key);
        if(BitUtils.compare(AgentSettings.loadState, 1) == 0) {
            AgentSettings.loadSettings();
        }

        String value = AgentSettings.settings.containsKey(normalized) ? AgentSettings.settings.getString(normalized) : null;

        if(value != null) {
            value = value.trim();
            if(value.isEmpty()) {
                return null;
            }
        }

        return value;
    }

    public static boolean isDevMode() {
        boolean devMode = false;
        try {
            if(AgentSettings.getSetting(AgentSettings.KEYS[2]).equals("TRUE")) {
                devMode = true;
            }
        }
        catch(Exception e) {
        }

        return devMode;
    }

    public static boolean isProd() {
        return "prod".equals(AgentSettings.hostType(AgentSettings.getHost()));
    }

    public static void loadSettings() {
        AgentSettings.loadState = 2;
        Log.i("NWAGENT-SETTINGS", "Loading settings from " + HeadsetProfile.getExternalFile("nw-settings.ini") + "...");
        AgentSettings.loadSettingsFrom(FileStore.readText(HeadsetProfile.getExternalFile("nw-settings.ini")));
        switch(AgentSettings.hostType(AgentSettings.getHost())) {
            case "custom": 
            case "dev": 
            case "prod": {
                break;
            }
            default: {
                AgentSettings.putSetting("HOST", "https://api.service.example");
                break;
            }
        }
    }

    public static void loadSettingsFrom(String text) {
        try {
            AgentSettings.applySettings(AgentSettings.parseSettings(text));
        }
        catch(Exception e) {
            Log.e("NWAGENT-SETTINGS", "Couldn\'t load settings, returned to default " + e.getMessage());
            AgentSettings.settings = new Bundle(AgentSettings.getDefaults());
        }
    }

    public static void applySettings(Bundle loaded) {
        if(!AgentSettings.saving) {
            AgentSettings.settings = loaded;
            Log.i("NWAGENT-SETTINGS", "Settings loaded:");
            for(int i = 0; i < AgentSettings.KEYS.length; ++i) {
                String key = AgentSettings.KEYS[i];
                Log.i("NWAGENT-SETTINGS", "- " + key + "=" + (AgentSettings.getSetting(key)));
            }
        }
    }

    public static String normalizeHost(String host) {
        String normalized = null;
        if(host != null) {
            normalized = host.toLowerCase(Locale.getDefault()).trim();
            switch(normalized) {
                case "custom": {
                    return "https://tunnel.service.example";
                }
                case "dev": {
                    return "https://devapi.service.example";
                }
                case "prod": {
                    return "https://api.service.example";
                }
            }

            if(!normalized.contains("://")) {
                normalized = "https://" + normalized;
            }

            // Drop a trailing slash
            if(normalized.endsWith("/")) {
                normalized = normalized.substring(0, normalized.length() - 1);
            }
        }

        return normalized;
    }

    public static String normalizeKey(String key) {
        if(key != null && !key.isEmpty()) {
            return key.toUpperCase(Locale.getDefault()).trim();
        }
        throw new Error("Invalid getValue key");
    }

    public static Bundle parseSettings(String text) throws Exception {
        if(text != null) {
            if(!text.isEmpty()) {
                Bundle raw = new Bundle(AgentSettings.getDefaults());
                String[] lines = text.split("\n");
                for (String assignment : lines) {
                    String line = assignment.trim();
                    // Cut off a '#' comment
                    int hash = line.indexOf(35);
                    if (hash > 0) {
                        line = line.substring(0, hash);
                    }

                    // KEY=VALUE
                    int eq = line.indexOf(61);
                    if (eq >= 1) {
                        String key = line.substring(0, eq).toUpperCase(Locale.getDefault());
                        String value = line.substring(eq + 1).trim();
                        if (!value.isEmpty()) {
                            raw.putString(key, value);
                        }
                    }
                }

                return raw;
            }
        }

        throw new Exception("Invalid settings");
    }

    public static void saveSettings() {
        if(AgentSettings.saving) {
            return;
        }

        AgentSettings.saving = true;
        String path = HeadsetProfile.getExternalFile("nw-settings.ini");
        Log.i("NWAGENT-SETTINGS", "Saving settings to " + path + "...");
        String content = FileStore.readText(path);
        if(content == null) {
            content = "";
        }

        for(int i = 0; i < AgentSettings.KEYS.length; ++i) {
            String key = AgentSettings.KEYS[i];
            String value = AgentSettings.getSetting(key);
            if(value != null) {
                Pattern pattern = Pattern.compile("(" + key + "=)([^\n#]*)(?=[\n#])", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
                if(pattern.matcher(content).find()) {
                    content = pattern.matcher(content).replaceFirst(key + "=" + value);
                }
                else {
                    content = ErrorLogger.concat(new StringBuilder().append(content.trim()).append("\n").append(key).append("="), value, "\n");
                }
            }
        }

        try {
            FileStore.writeText(path, content);
        }
        catch(Exception e) {
            AppConfig.reportError("NWAGENT-SETTINGS", e, null, null);
        }

        if(AgentService.isSettingsReady()) {
            AgentService.getInstance().sendBroadcast(new Intent());
        }

        AgentSettings.saving = false;
    }

    public static void setRemoteHost(String host) {
        if(!AgentSettings.normalizeHost(host).equals(AgentSettings.customHost)) {
            String normalized = AgentSettings.normalizeHost(host);
            AgentSettings.customHost = normalized;
            AgentSettings.putSetting("HOST", normalized);
            try {
                FileStore.writeText(HeadsetProfile.getExternalFile("remote.data"), "");
            }
            catch(Exception e) {
                AppConfig.reportError("NWAGENT-REMOTE", e, null, null);
            }

            RemoteData.companyId = null;
            RemoteData.companyName = null;
            RemoteData.authAnswer = null;
            if(AgentService.isRunning() && AgentService.getInstance() != null) {
                try {
                    EventManager.reset(null);
                }
                catch(Exception e) {
                    Log.e("NWAGENT-SETTINGS", e.getMessage());
                }

                AppConfig.setActive(false);
                try {
                    AgentService.getInstance().configureAuthHost(null);
                }
                catch(Exception e) {
                    AppConfig.reportError("NWAGENT-SETTINGS", e, null, null);
                }
            }
        }
    }

    public static void putSetting(String key, String value) {
        key = AgentSettings.normalizeKey(key);
        value = value.trim();
        if(value.isEmpty()) {
            value = null;
        }

        AgentSettings.settings.putString(key, value);
    }
}
