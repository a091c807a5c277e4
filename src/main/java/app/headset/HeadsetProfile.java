/*
 * Describes the headset the agent runs on and provides static helpers for device identity, per-app
 * running markers and system settings. getInstance picks a profile subclass once from the build
 * brand and fills in its package names and download location. Subclasses override
 * openWifiSettings, configureDeviceApi and prepareStorage. getDeviceId resolves the device ID in
 * this order: an explicit override, a short-lived cache, an ID parsed from a remote.data file, and
 * finally a locally stored or generated ID. Marker files named RUNNING_ plus a package name, kept
 * in the agent's external files directory, record launched apps so that killRunningApps can later
 * stop them.
 */
package app.headset;

import common.FileListHolder;

import config.AppConfig;
import config.RemoteData;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import agent.request.FileStore;

import com.sysaza.agent.AgentService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import util.BitUtils;

public class HeadsetProfile {
    /**
     * Set lazily by getInstance and returned on every later call.
     */
    public static HeadsetProfile instance = null;
    /**
     * The default value 3 is the same fallback that detectVendorId returns for unrecognised
     * brands; getInstance assigns 1 or 2 to the subclasses.
     */
    public int vendorId = 3;
    public String brand = "Android";

    public String homePackage = null;
    public String settingsPackage = null;
    public String guardianPackage = null;
    public String homeApkUrl = "https://app.vendor.example/dist/home-pico.apk";
    public String agentApkUrl = "https://app.vendor.example/agent/agent.apk";

    /**
     * Does nothing in the base profile; subclasses may override it.
     */
    public void prepareStorage() {
    }

    /**
     * Removes a package's marker; a missing marker is ignored, and the result of delete is not
     * checked.
     */
    public static void deleteRunningMarker(String packageName) {
        File file = HeadsetProfile.runningMarkerFile(packageName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Creates an empty marker only if none exists, so repeated calls are harmless; creation
     * failures are silently dropped.
     */
    public static void createRunningMarker(String packageName) {
        File file = HeadsetProfile.runningMarkerFile(packageName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Walks the agent's external files directory, including subdirectories, and returns bare file
     * names matching RUNNING_*, such as RUNNING_HOME. When the service is not running, dir stays
     * null, the resulting exception is swallowed and an empty list is returned.
     */
    public static ArrayList listRunningMarkers() {
        File dir = null;
        Path f;
        FileListHolder holder = new FileListHolder();
        holder.files = new ArrayList();
        if (AgentService.getInstance() != null && AgentService.getInstance() != null) {
            dir = AgentService.getInstance().getExternalFilesDir(null);
        }
        try {
            f = dir.toPath();
            holder.files.clear();
            Files.walkFileTree(f, new RunningFileCollector(holder));
        } catch (Exception e) {
        }
        return holder.files;
    }


    /**
     * One launcher package and any name equal to HOME (ignoring case) share the single
     * RUNNING_HOME marker, which killRunningApps skips; every other package gets RUNNING_ plus its
     * package name.
     */
    public static File runningMarkerFile(String packageName) {
        File file;
        if (packageName.equals("com.NextWorld.NextWorldMenu") || packageName.equalsIgnoreCase("HOME")) {
            file = new File(HeadsetProfile.getExternalFile("RUNNING_HOME"));
        } else {
            file = new File(HeadsetProfile.getExternalFile("RUNNING_" + packageName));
        }
        return file;
    }

    /**
     * The base profile rejects this call; only a subclass that overrides it supports it.
     */
    public void configureDeviceApi() {
        throw new UnsupportedOperationException("The 'setDeviceAPISettings' method has not yet been overridden for this headset type");
    }

    /**
     * When non-null, getDeviceId returns this ahead of every other source.
     */
    public static String deviceIdOverride;
    /**
     * The last resolved ID and the millisecond time at which it was stamped; getDeviceId reuses
     * the ID while the stamp is under 10 seconds old.
     */
    public static String cachedDeviceId;
    public static long deviceIdCacheTime;

    public static String getDeviceId() {
        // An explicitly set device ID takes precedence
        if (HeadsetProfile.deviceIdOverride != null) {
            return HeadsetProfile.deviceIdOverride;
        }

        // Cache for 10 seconds
        if (HeadsetProfile.cachedDeviceId != null &&
                (new Date().getTime() - deviceIdCacheTime) < 10000) {
            return HeadsetProfile.cachedDeviceId;
        }
        // The timestamp is taken before the lookup, so the 10-second window starts when resolution
        // begins.
        deviceIdCacheTime = new Date().getTime();

        // Look up the remote device ID from remote.data unless one is already known
        if (!remoteDeviceIdLoaded || HeadsetProfile.remoteDeviceId == null) {
            HeadsetProfile.remoteDeviceId = findRemoteDeviceId();
            remoteDeviceIdLoaded = true;
        }
        String remoteId = HeadsetProfile.remoteDeviceId;
        if (remoteId != null) {
            HeadsetProfile.cachedDeviceId = remoteId;
            return remoteId;
        }
        // Otherwise read or generate a locally stored device ID
        String filename = HeadsetProfile.getExternalFile("deviceId.data");
        // A stored ID is trimmed before use; a null read leads to a new ID being generated.
        String id = FileStore.read(filename);
        if (id == null) {
            // Tens of seconds since 2020-01-01 as letters, then two random letters
            int now = (int) ((new Date().getTime() - 1577836800000L) / 10000L);
            String result = "";
            // If now is zero or negative, the loop is skipped and the ID is just N plus two random
            // letters.
            while (now > 0) {
                result = (char)(65 + (now % 26)) + result;
                now = now / 26;
            }
            id = "N" + result;
            for (int i = 0; i < 2; i++) {
                id = id + (char) (65 + ((int) (26.0D * Math.random())));
            }
            try {
                // A failed write is only logged, so the ID is still returned and cached. However,
                // a different ID will be generated after the cache expires, because the file read
                // will still return null.
                FileStore.write(filename, id);
            } catch (Exception e) {
                AppConfig.logException("NEXTOS", e, null, null);
            }
        } else {
            id = id.trim();
        }
        HeadsetProfile.cachedDeviceId = id;
        return id;
    }

    public static String androidId;
    public static boolean androidIdResolved;

    /**
     * Reads the secure Android ID once. The result, including null, is remembered through
     * androidIdResolved, so the settings provider is not queried again.
     */
    public static String getAndroidId(Context context) {
        if (androidIdResolved) {
            return androidId;
        }
        String raw = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        // The literal value unknown is treated as having no ID.
        if ("unknown".equals(raw)) {
            raw = null;
        }
        androidId = raw;
        androidIdResolved = true;
        return raw;
    }

    /**
     * Holds the ID found in remote.data; remoteDeviceIdLoaded records that a lookup has already
     * run.
     */
    public static String remoteDeviceId;
    public static boolean remoteDeviceIdLoaded;

    /**
     * Tries the OBB directory, then the external files directory, then a fixed sdcard path, and
     * returns the first valid ID. A file holding NDEMOMODE is passed over so that the next path is
     * tried. Returns null when the service is not running or no path yields an ID.
     */
    public static String findRemoteDeviceId() {
        Context agentService = AgentService.getInstance();
        if (agentService != null) {
            // Check expansion file first (standard OBB location)
            String[] possiblePaths = {
                    agentService.getObbDir() + "/remote.data",
                    agentService.getExternalFilesDir(null) + "/remote.data",
                    "/sdcard/Android/data/com.sysaza.agent/files/remote.data"
            };

            for (String path : possiblePaths) {
                try {
                    File remoteFile = new File(path);
                    if (remoteFile.exists() && remoteFile.isFile()) {
                        String deviceId = parseDeviceId(remoteFile);
                        if (deviceId != null) {
                            if (!deviceId.equals("NDEMOMODE")) return deviceId;
                        } else {
                            Log.w("NEXTOS", "File exists but no valid device ID found in: " + path);
                        }
                    } else if (remoteFile.exists()) {
                        Log.w("NEXTOS", "Path exists but is not a file: " + path);
                    }
                } catch (Exception e) {
                    // Log normal file access issues at debug level
                    Log.d("NEXTOS", "Could not read from " + path + ": " + e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Expects JSON containing a device object that holds deviceId. If either key is missing,
     * getJSONObject or getString throws; the exception is logged and the method returns null.
     */
    public static String parseDeviceId(File file) {
        try {
            String content = FileStore.read(file.getAbsolutePath());
            if (content == null || content.trim().isEmpty()) {
                return null;
            }

            String trimmed = content.trim();
            // Parse as JSON with {"device": {"deviceId": "..."}}
            try {
                JSONObject json = new JSONObject(trimmed);
                JSONObject device = json.getJSONObject("device");
                String deviceId = device.getString("deviceId");

                // An ID is accepted only if, after trimming, it is 8 or 9 characters long, starts
                // with S or N, and every later character is an uppercase letter. For example,
                // NABCDEFG passes, while NABCDEF1 fails on its last character.
                // Character.isUpperCase also accepts non-ASCII uppercase letters. An empty
                // deviceId falls through to return null without the warning.
                if (deviceId != null && !deviceId.isEmpty()) {
                    String trimmedId = deviceId.trim();
                    // Validate device ID format
                    if (trimmedId != null && trimmedId.length() >= 8 && trimmedId.length() <= 9
                            && (trimmedId.startsWith("S") || trimmedId.startsWith("N"))) {
                        // Check if all remaining characters are uppercase letters
                        boolean validFormat = true;
                        for (int i = 1; i < trimmedId.length(); i++) {
                            char c = trimmedId.charAt(i);
                            if (!Character.isLetter(c) || !Character.isUpperCase(c)) {
                                validFormat = false;
                                break;
                            }
                        }
                        if (validFormat) {
                            // On success, the parsed JSON is re-serialized into remote.data in the
                            // external files directory. This happens when no copy exists there
                            // yet, or always for the company ID checked here, and that directory
                            // is the second path findRemoteDeviceId tries.
                            String expansionPath = HeadsetProfile.getExternalFile("remote.data");
                            String expansionContent = FileStore.read(expansionPath);
                            if (expansionContent == null || RemoteData.companyId.equals("374")) {
                                String filteredContent = json.toString(0);
                                FileStore.write(HeadsetProfile.getExternalFile("remote.data"),
                                        filteredContent);
                            }
                            return trimmedId;
                        }
                    }
                    Log.w("NEXTOS", "Invalid device ID format in remote.data expansion file: " + trimmedId);
                    return null;
                }
            } catch (Exception jsonE) {
                Log.w("NEXTOS", "Invalid JSON in remote.data: " + jsonE.getMessage());
            }
        } catch (Exception e) {
            Log.w("NEXTOS", "Error reading remote.data: " + e.getMessage());
        }
        return null;
    }

    /**
     * Builds a path under the agent's external files directory. Returns null when the service
     * instance or its directory is unavailable, so callers must handle null.
     */
    public static String getExternalFile(String filename) {
        File dir = null;
        if (AgentService.getInstance() != null && AgentService.getInstance() != null) {
            dir = AgentService.getInstance().getExternalFilesDir(null);
        }
        if (dir == null) {
            return null;
        }
        return dir + "/" + filename;
    }

    /**
     * Returns versionName, or null if the package manager returns no info. Any lookup failure,
     * such as an unknown package, is rethrown wrapped with the package name.
     */
    public static String getPackageVersion(Context context, String packageName) throws Exception {
        try {
            if (context.getPackageManager().getPackageInfo(packageName, 0) != null) {
                return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            }
            return null;
        } catch (Exception e) {
            throw new Exception("Cannot get package version for " + packageName, e);
        }
    }

    /**
     * Maps the lower-cased build brand to a vendor value, checking the two substrings in order and
     * returning 2 or 1 on the first match, otherwise 3. If reading the brand fails, the string
     * stays empty and the result is 3.
     */
    public static int detectVendorId() {
        String brand = "";
        try {
            brand = Build.BRAND.toLowerCase(java.util.Locale.getDefault());
        } catch (Exception ignored) {
        }
        if (brand.contains("oculus")) return 2;
        if (brand.contains("pico")) return 1;
        return 3;
    }

    /**
     * Builds the profile once. The subclass is chosen by BitUtils.matches against the detected
     * vendor value, and its vendor, brand, package and download fields are then filled in. Any
     * other value keeps the base class and its defaults.
     */
    public static HeadsetProfile getInstance() {
        if (HeadsetProfile.instance == null) {
            int vendor = HeadsetProfile.detectVendorId();
            HeadsetProfile profile;
            if (BitUtils.matches(vendor, 2)) {
                profile = new OculusProfile();
                profile.vendorId = 2;
                profile.brand = "Oculus";
                profile.homePackage = "com.oculus.VRHome";
                profile.guardianPackage = "com.oculus.Guardian";
                profile.settingsPackage = "com.android.settings.network.NetworkProviderSettings";
                profile.homeApkUrl = "https://app.vendor.example/dist/home-oculus.apk";
            } else if (BitUtils.matches(vendor, 1)) {
                profile = new PicoProfile();

                // Creates a callback binder tagged with the same descriptor that IntCallbackStub
                // reports for interface queries.
                IntCallbackStub callback = new IntCallbackStub();
                callback.attachInterface(callback, "com.pvr.tobservice.interfaces.IIntCallback");

                profile.vendorId = 1;
                profile.brand = "PicoXR";
                profile.homePackage = "com.pvr.launcher";
                profile.guardianPackage = "com.pvr.seethrough.setting";
                profile.settingsPackage = "com.picovr.settings";
                profile.homeApkUrl = "https://app.vendor.example/dist/home-pico.apk";

            } else {
                profile = new HeadsetProfile();
            }
            HeadsetProfile.instance = profile;
        }
        return HeadsetProfile.instance;
    }

    /**
     * The default fires the system Wi-Fi settings action; both subclasses fall back to this when
     * their own launch fails.
     */
    public void openWifiSettings(Activity activity) {
        HeadsetProfile.startSettingsActivity(activity, "android.settings.WIFI_SETTINGS");
    }

    /**
     * True if any active admin belongs to a package that is the device owner or a profile owner.
     * AgentService must be running, because its instance is used directly.
     */
    public static boolean isDeviceOwner() {

        DevicePolicyManager devicePolicyManager =
                (DevicePolicyManager)AgentService.getInstance().getSystemService(Context.DEVICE_POLICY_SERVICE);

        List<ComponentName> admins = devicePolicyManager.getActiveAdmins();
        if (admins == null) {
            return false;
        }

        for (ComponentName admin : admins ) {
            String adminPackage = admin.getPackageName();
            if(devicePolicyManager.isDeviceOwnerApp(adminPackage) || devicePolicyManager.isProfileOwnerApp(adminPackage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the package behind every marker whose name does not contain HOME, so any such name is
     * skipped, not only RUNNING_HOME. substring(8) strips the 8-character RUNNING_ prefix, turning
     * RUNNING_com.example.app into com.example.app. The marker is deleted before the package's
     * background processes are killed.
     */
    public static void killRunningApps() {
        ActivityManager activityManager =
                (ActivityManager)AgentService.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList files = HeadsetProfile.getInstance().listRunningMarkers();
        for (int i = 0; i < files.size(); i++) {
            if (!((String) files.get(i)).contains("HOME")) {
                HeadsetProfile.deleteRunningMarker(((String) files.get(i)).substring(8));
                activityManager.killBackgroundProcesses(((String) files.get(i)).substring(8));
            }
        }
    }

    public static void startSettingsActivity(Activity activity, String action) {
        Intent intent = new Intent(action);
        // Settings opens in its own task and leaves no history or recents entry.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // CLEAR_TOP removes any activities above an existing instance of the target in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent, null);
    }
}
