/*
 * Gathers static helpers around a cached map from package name to version string, together with an
 * abstract callback contract for view dragging, font retrieval and compare-and-set updates on
 * future state. loadVersions fills the static versions map from a JSON file and from installed
 * package versions, recordVersion and removeVersion change that map, and saveVersions writes it
 * back. applyRemoteConfig stores the newest versions and download links from a remote JSON.
 * Package names pass through normalizePackage so that aliases share one key, and versions are
 * ordered with compareVersions. The other members convert a Pair array to a Bundle, choose a
 * channel by capacity, bridge edge-effect calls by SDK level and check arguments.
 */
package app.util;

import config.AppConfig;
import core.GenerationalId;
import work.WorkSpec;

import function.Function2;

import logging.ErrorLogger;
import lang.Intrinsics;

import tasks.ModeSwitchTask;
import ui.ViewElevation;

import widget.EdgeEffectApi31;
import widget.EdgeEffectLegacy;
import widget.ViewCallback;

import channels.BufferedChannel;
import channels.ChannelDefaults;
import channels.OverflowChannel;

import agent.AgentSettings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.InputType;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;
import android.view.View;
import android.view.ViewParent;
import android.widget.EdgeEffect;
import android.widget.EditText;

import app.theme.DisplayConfig;

import base.Failure;
import base.Pair;
import base.Unit;

import collections.MapBuilder;

import com.sysaza.agent.AgentService;

import coroutines.Continuation;

import agent.request.FileStore;
import agent.request.NetworkRequest;

import app.headset.HeadsetProfile;

import dispatch.ResumeHelper;

import intercept.InterceptedContinuation;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import shape.CutCorner;
import shape.RoundedCorner;
import shape.ShapeDrawable;
import shape.ShapeState;

import suspend.SuspendLambda;

import futures.CompletionHandler;
import future.Listener;
import future.Waiter;

import work.WorkManagerFactory;
import work.WorkThreadFactory;

public abstract class AgentUtils implements ViewCallback {

    /**
     * Cache from normalized package name to version string. It stays null until loadVersions runs
     * with settings ready, and saveVersions reads it without a null check.
     */
    public static HashMap versions;
    /**
     * Newest versions reported by applyRemoteConfig, keyed by normalized package name and created
     * there the first time they are needed.
     */
    public static HashMap latestVersions;
    public static long lastServiceCheck = 0;
    public static boolean versionsLoaded = false;
    /**
     * Read only by loadVersions, when no version file exists, to decide whether to seed the menu
     * package's installed version.
     */
    public static boolean menuInstalled = false;

    public static int getThemeResourceId(Context context, int attr) {
        int defaultValue = -1;
        // Looks the attribute up in the platform's Animation_Activity style. The result is the
        // resource id, or -1 when the style lacks it, and the array is recycled only after it has
        // been read.
        TypedArray ta = context.obtainStyledAttributes(android.R.style.Animation_Activity, new int[]{attr});
        int value = ta.getResourceId(0, defaultValue);
        ta.recycle();
        return value;
    }

    /**
     * Returns false when the package has no launch intent or when startActivity throws anything.
     * newTask is a Boolean, so passing null throws when it is unboxed below.
     */
    public static boolean launchApp(Context context, String packageName, Boolean newTask) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if(launchIntent == null) {
            Log.e("NW-UTILS", "Can't open app: " + packageName);
            return false;
        }

        if(newTask) {
            // setFlags replaces any flags already on the launch intent rather than adding to them.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(launchIntent) ;
            return true;
        } catch(Throwable e) {
            return false;
        }
    }

    /**
     * Does nothing unless the overlay is enabled in the display config. Otherwise it sums the
     * elevation of every ancestor View, so parents at 4 and 2 give 6. updateElevation runs only
     * when that sum differs from the stored parentElevation, which avoids redundant updates.
     */
    public static void updateScrollOffset(View target, ShapeDrawable callbacks) {
        float offset = 0;
        DisplayConfig displayConfig = callbacks.state.displayConfig;
        boolean enabled = displayConfig != null && displayConfig.elevationOverlayEnabled;
        if(!enabled) return;

        // Sum the elevation of every parent view
        ViewParent parent = target.getParent();

        while(parent instanceof View) {
            View parentView = (View)parent;

            offset += ViewElevation.getElevation(parentView);
            parent = parent.getParent();
        }

        ShapeState display = callbacks.state;
        if(display.parentElevation != offset) {
            display.parentElevation = offset;
            callbacks.updateElevation();
        }
    }

    /**
     * The pulled distance can only be read on API 31 (S) and above, and older levels report 0.
     */
    public static float getEdgeDistance(EdgeEffect edgeEffect) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return EdgeEffectApi31.getDistance(edgeEffect);
        } else {
            return 0.0f;
        }
    }

    /**
     * On API 31 and above the consumed distance comes back from onPullDistance. Older levels apply
     * the whole delta with onPull and return deltaDistance unchanged.
     */
    public static float pullEdgeEffect(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return EdgeEffectApi31.onPullDistance(edgeEffect, deltaDistance, displacement);
        } else {
            EdgeEffectLegacy.onPull(edgeEffect, deltaDistance, displacement);
            return deltaDistance;
        }
    }

    /**
     * Expects an "agent" object and a vendor-specific home object, each with optional "version"
     * and "link" strings. Each of the four values is read on its own, and a missing object or key
     * only skips that value.
     */
    public static void applyRemoteConfig(JSONObject result) {
        HeadsetProfile headset = HeadsetProfile.getInstance();
        // Vendor 2 reads the Oculus home entry, every other vendor the Pico one
        String menuPackage = headset.vendorId == 2 ? "homeOculus" :  "homePico";
        String agentPackage = "com.sysaza.agent";

        String agentVersion = null;
        String menuVersion = null;

        String agentLink = null;
        String menuLink = null;

        try {
            agentVersion = result.getJSONObject("agent").getString("version");
        } catch(Exception e) {
            agentVersion = null;
        }

        if(agentVersion != null) {
            String fixedPackage = normalizePackage(agentPackage);
            if(latestVersions == null) {
                latestVersions = new HashMap();
            }

            // Stored under the normalized name so the entry matches the keys used by versions and
            // getVersion.
            latestVersions.put(fixedPackage, agentVersion);
        }

        try {
            agentLink = result.getJSONObject("agent").getString("link");
        } catch(Exception e) {
            agentLink = null;
        }

        if(agentLink != null) {
            headset.agentApkUrl = agentLink;
        }


        // The menu version is stored under the menu package name whichever vendor key it was read
        // from.
        try {
            menuVersion = result.getJSONObject(menuPackage).getString("version");
        } catch(Exception e) {
            menuVersion = null;
        }

        if(menuVersion != null) {
            String fixedPackage = normalizePackage("com.NextWorld.NextWorldMenu");
            if(latestVersions == null) {
                latestVersions = new HashMap();
            }

            latestVersions.put(fixedPackage, menuVersion);
        }

        try {
            menuLink = result.getJSONObject(menuPackage).getString("link");
        } catch(Exception e) {
            menuLink = null;
        }

        if(menuLink != null) {
            headset.homeApkUrl = menuLink;
        }
    }

    
    /**
     * Returns true when the strings are equal, or when current is wrapped entirely in one outer
     * pair of parentheses whose trimmed content equals other. For example "( abc )" matches "abc",
     * while "(a)(b)" fails because depth returns to 0 at index 2, before the last character.
     */
    public static boolean equalsIgnoringParens(String current, String other) {
        if (current.equals(other)) {
            return true;
        }
        if (current.length() == 0) {
            return false;
        }
        // The whole string has to be wrapped in one pair of balanced parentheses
        int depth = 0;
        for (int index = 0; index < current.length(); index++) {
            char charAt = current.charAt(index);
            if (index == 0 && charAt != '(') {
                return false;
            }
            if (charAt == '(') {
                depth++;
            } else if (charAt == ')' && --depth == 0 && index != current.length() - 1) {
                return false;
            }
        }
        // Unbalanced input such as "((a)" ends with depth 1 and is rejected.
        if (depth != 0) {
            return false;
        }
        // Strips the outer parentheses. If only blanks remain, for example "(  )", start passes
        // end and the trimmed text becomes "".
        String substring = current.substring(1, current.length() - 1);
        // Trim whitespace and space characters from both ends
        int start = 0;
        int end = substring.length() - 1;
        boolean startFound = false;
        // The first phase moves start past leading blanks. After the first non-blank character the
        // loop reads from end and moves it back past trailing blanks.
        while (start <= end) {
            char charAt = substring.charAt(startFound ? end : start);
            boolean isSpace = Character.isWhitespace(charAt) || Character.isSpaceChar(charAt);
            if (!startFound) {
                if (!isSpace) {
                    startFound = true;
                } else {
                    start++;
                }
                continue;
            }
            if (!isSpace) {
                break;
            }
            end--;
        }
        return Intrinsics.areEqual(substring.subSequence(start, end + 1).toString(), other);
    }

    /**
     * Maps a value with a single bit set, 1<<k for k from 0 to 9, to k, so 8 gives 3.
     */
    public static int typeToIndex(int fasterType) {
        switch (fasterType) {
            case 1:
                return 0;
            case 1 << 1:
                return 1;
            case 1 << 2:
                return 2;
            case 1 << 3:
                return 3;
            case 1 << 4:
                return 4;
            case 1 << 5:
                return 5;
            case 1 << 6:
                return 6;
            case 1 << 7:
                return 7;
            case 1 << 8:
                return 8;
            case 1 << 9:
                return 9;
        }
        // Values with no bit or with several bits, such as 0 or 3, and bits above 1<<9 all end
        // here.
        throw new IllegalArgumentException(ErrorLogger.concat("type needs to be >= FIRST and <= LAST, type=",
                fasterType));
    }

    public static void tintDrawable(final Drawable drawable, final int color) {
        drawable.setTint(color);
    }

    /**
     * Returns the platform's set only when the reflective call succeeds and yields a Set whose
     * elements are all int[]. Any failure, a null result, a non-Set or a wrong element type gives
     * an empty set.
     */
    public static Set getEmojiConsistencySet() {
        Set s;
        try {
            // Found through reflection, so a platform that lacks this class takes the catch path
            // instead of failing to link.
            Class<?> cls = Class.forName("android.text.EmojiConsistency");
            Method method = cls.getMethod("getEmojiConsistencySet", new Class[0]);
            Object o = method.invoke(null, new Object[0]);
            if (o == null) {
                return Collections.emptySet();
            }

            if(o instanceof Set) {
                s = (Set)o;
            } else {
                return Collections.emptySet();
            }

            for (Object element : s) {
                if (!(element instanceof int[])) {
                    return Collections.emptySet();
                }
            }

        } catch (Throwable e) {
            return Collections.emptySet();
        }
        return s;
    }

    /**
     * Keeps the higher version. For example, stored "1.2.0" and new "1.10" compare as 2 < 10, so
     * the new one replaces it. The cache is loaded lazily on first use.
     */
    public static void recordVersion(Context context, String packagename, String version) {
        String fixedPackage = normalizePackage(packagename);
        if(versions == null) {
            loadVersions(context, null);
        }
        // Not loaded while the settings are not ready: nothing is recorded then.
        if(versions == null) {
            return;
        }

        if(!versions.containsKey(fixedPackage) || compareVersions((String)versions.get(fixedPackage), version) < 0) {
            versions.put(fixedPackage, version);
        }

        // Once the cache is loaded the file is rewritten on every call, even when the stored
        // version was already higher.
        saveVersions();
    }

    /**
     * Call this only once AgentService reports settings ready, because otherwise loadVersions
     * leaves versions null and the lookup below needs a map.
     */
    public static void removeVersion(Context context, String packagename) {
        String fixedPackage = normalizePackage(packagename);
        if(versions == null) {
            loadVersions(context, null);
        }

        if(versions.containsKey(fixedPackage)) {
            versions.remove(fixedPackage);
            saveVersions();
        }
    }

    /**
     * Returns at once while settings are not ready. Otherwise it rebuilds versions from
     * version.data or from installed packages, then overrides the agent and menu entries with
     * their installed versions. When where is non-null, every file entry whose version differs
     * from where is replaced by where and the file is rewritten.
     */
    public static void loadVersions(Context context, String where) {
        if(!AgentService.isSettingsReady()) return;

        HashMap vars = new HashMap();
        HeadsetProfile headset = HeadsetProfile.getInstance();

        String rawData = null;
        JSONObject data = null;
        JSONArray keys;
        String currentKey = null;
        boolean needToRewrite = false;
        boolean loadedFromFile = false;

        // First try and load file with data
        try {
            rawData = FileStore.read(HeadsetProfile.getExternalFile("version.data"));
            if(rawData != null) {
                // Set before parsing, so a file that exists but holds invalid JSON still counts as
                // loaded. Its entries are then seeded from installed packages and the file is not
                // rewritten.
                loadedFromFile = true;
                data = new JSONObject(rawData);
            }
        } catch(Exception e) {
            AppConfig.logError("NWAGENT-VERSIONS", e, null, null);
            data = null;
        }

        // Then process result, enumerate keys
        if(data != null) {
            keys = data.names();
            // names() is null for an empty JSON object: a file holding {} has no entries.
            if(keys == null) {
                keys = new JSONArray();
            }

            for(int j = 0; j < keys.length(); j++) {
                String val = null;

                try {
                    currentKey = keys.getString(j);
                    val = data.getString(currentKey);
                } catch(Exception e) {
                    AppConfig.logError("NWAGENT-VERSIONS", e, null, null);
                    continue;
                }

                vars.put(currentKey, val);

                if(headset != null) {
                    // Check installation
                    if(where == null) {
                        // Entries for packages that are not installed are dropped only on API 29
                        // (Q) and below, and only when no forced version is given.
                        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && !isPackageInstalled(context, currentKey)) {
                            vars.remove(currentKey);
                        }
                    }

                    // Equality here follows compareVersions, so where "2.0" against a stored
                    // "2.0.0" is not a change and triggers no rewrite.
                    if(where != null && compareVersions(where, val) != 0) {
                        vars.put(currentKey, where);
                        needToRewrite = true;
                    }
                }
            }
        } else {
            // No readable file: the map is seeded from installed package versions, and failures
            // are ignored.
            try {
                vars.put("com.sysaza.agent", headset.getPackageVersion(context, "com.sysaza.agent"));
            } catch(Exception e) {}

            if(menuInstalled) {
                try {
                    vars.put("com.NextWorld.NextWorldMenu", headset.getPackageVersion(context, "com.NextWorld.NextWorldMenu"));
                } catch(Exception e) {}
            }
        }

        // Check installed versions of agent and menu
        String result = null;

        // Installed versions win over file values. A null result or an exception keeps whatever
        // the file gave.
        try {
            result = headset.getPackageVersion(context, "com.sysaza.agent");
            if(result != null) {
                vars.put("com.sysaza.agent", result);
            }
        } catch(Exception e) {}

        try {
            result = headset.getPackageVersion(context, "com.NextWorld.NextWorldMenu");
            if(result != null) {
                vars.put("com.NextWorld.NextWorldMenu", result);
            }
        } catch(Exception e) {}

        // The cache is swapped in only after the new map is complete.
        versions = vars;

        // Writes when entries were forced to where or when the data did not come from the file.
        if(needToRewrite || !loadedFromFile) {
            saveVersions();
        }
    }

    /**
     * Overwrites version.data with versions as a flat JSON object, so versions must be non-null. A
     * failed put logs the error and returns without writing anything.
     */
    public static void saveVersions() {
        JSONObject data = new JSONObject();

        Set keySet = versions.keySet();

        for(Object key : keySet) {
            String keyString = (String) key;
            String val = (String)versions.get(key);

            try {
                // org.json's put removes the key when the value is null, so packages whose version
                // came back null are left out of the file.
                data.put(keyString, val);
            } catch(Exception e) {
                AppConfig.logError("NWAGENT-VERSIONS", e, null, null);
                return;
            }
        }

        String dataString = data.toString();

        try {
            FileStore.write(HeadsetProfile.getExternalFile("version.data"), dataString);
        } catch(Exception e) {
            AppConfig.logError("NWAGENT-VERSIONS", e, null, null);
        }
    }

    public void onViewCaptured(View capturedChild, int activePointerId) {
    }

    public abstract int clampX(View child, int t);
    public abstract int clampY(View child, int i);

    /**
     * Reads only the cache: it returns null when the cache is not loaded or the package is absent,
     * and never loads it.
     */
    public static String getVersion(String packagename) {
        String fixedPackage = normalizePackage(packagename);

        if(versions != null) {
            if(versions.containsKey(fixedPackage)) {
                return (String)versions.get(fixedPackage);
            } 
        }

        return null;
    }

    /**
     * Builds the request for "versions", or "versions/dev" in dev mode, with a ModeSwitchTask(5)
     * handler, then marks it as allowed offline. Returns at once while settings are not ready.
     */
    public static void fetchVersions(Context context) {
        if(!AgentService.isSettingsReady()) return;
        boolean isDev = AgentSettings.isDevMode();
        StringBuilder endpoint = new StringBuilder("versions");
        if(isDev) {
            endpoint.append("/dev");
        }

        // Fetch versions
        NetworkRequest request = new NetworkRequest(context, endpoint.toString(), 0, null, new ModeSwitchTask(5));
        request.allowOffline = true;
    }

    public static int compareVersions(String version1, String version2) {
        int[] nums1 = parseVersion(version1);
        int[] nums2 = parseVersion(version2);
        for (int i = 0; i < 3; i++) {
            if (nums1[i] < nums2[i]) return -1;
            if (nums1[i] > nums2[i]) return 1;
        }
        return 0;
    }

    /**
     * Null or empty input gives [0, 0, 0]. Otherwise everything but digits and dots is removed, so
     * "v1.2.3-beta" gives [1, 2, 3], while "1.2-rc1" collapses to "1.21" and gives [1, 21, 0].
     */
    public static int[] parseVersion(String version) {
        int[] nums = new int[3];
        String[] parts = {};

        if (version != null && !version.isEmpty()) {
            // Trim to only numbers and dots
            version = version.replaceAll("[^0-9.]*", "");
            parts = version.split("\\.");
        }

        for (int i = 0; i < 3; i++) {
            // Missing parts become 0. An empty part, as in "1..2", ".5" or input with no digits at
            // all, makes parseInt throw NumberFormatException, and so does a part too large for an
            // int.
            nums[i] = (i < parts.length) ? Integer.parseInt(parts[i]) : 0;
        }
        return nums;
    }

    public abstract boolean tryCaptureView(View child, int pointerId);

    public int getOrderForView(View view) {
        return 0;
    }

    public int getDefaultOrder() {
        return 0;
    }

    public abstract void onViewPositionChanged(View changedView, int left, int top);

    public abstract void onViewDragStateChanged(int state);

    /**
     * Null or empty input gives null. Emptiness is checked before trimming, so "  " comes back as
     * "". The aliases "home" and "agent" map to the menu and agent package names, and any other
     * name comes back trimmed.
     */
    public static String normalizePackage(String packagename) {
        if(packagename == null) return null;
        if(packagename.isEmpty()) return null;

        packagename = packagename.trim();

        if(packagename.equals("home")) {
            return "com.NextWorld.NextWorldMenu";
        }

        if(packagename.equals("agent")) {
            return "com.sysaza.agent";
        }

        return packagename;
    }

    /**
     * Keeps at most the first 127 characters. Null input throws.
     */
    public static String truncate(String in) {
        final int maxLength = 127;

        if(in.length() <= maxLength) {
            return in;
        }

        return in.substring(0, maxLength);
    }

    /**
     * NameNotFoundException answers false at once. Any other exception from the lookup falls
     * through to a scan of launcher activities, which answers true if one belongs to the package.
     */
    public static Boolean isPackageInstalled(Context context, String packagename) {
        try {
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch(PackageManager.NameNotFoundException e) {
            return false;
        } catch(Exception e) {
            Log.e("NW-UTILS", e.getMessage());
        }

        try {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager pm = context.getPackageManager();

            for (ResolveInfo info : pm.queryIntentActivities(mainIntent, 0)) {
                if(packagename.equals(info.activityInfo.packageName)) {
                    return true;
                }
            }
        } catch(Exception e) {
            Log.e("NW-UTILS", e.getMessage());
            e.printStackTrace(System.out);
        }


        return false;
    }

    public abstract void putNext(Waiter waiter, Waiter newValue);

    public abstract boolean casListeners(CompletionHandler future, Listener expect, Listener update);

    public abstract boolean casValue(CompletionHandler future, Object expect, Object update);

    public abstract boolean casWaiters(CompletionHandler future, Waiter expect, Waiter update);

    public abstract void onViewReleased(View releasedChild, float xvel, float yvel);

    public abstract void onEdgeTouched(int edgeFlags);

    public abstract void putThread(Waiter waiter, Thread newValue);

    public abstract void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously);

    /**
     * The block must be a SuspendLambda; if it is not, the cast fails inside the try. The
     * coroutine is created against completion, intercepted and resumed with Unit.
     */
    public static void startCancellable(Function2 block, Continuation receiver, Continuation completion) {
        try {
            InterceptedContinuation continuation = WorkManagerFactory.intercepted(((SuspendLambda) block).create(receiver, completion));
            ResumeHelper.resumeCancellable(Unit.INSTANCE, continuation);
            return;
        }
        catch (final Throwable t) {
            // The failure is delivered to completion as a Failure value and is also rethrown to
            // the caller.
            completion.resumeWith(wrapFailure(t));
            throw t;
        }
    }

    public static final Failure wrapFailure(final Throwable t) {
        return new Failure(t);
    }

    public static final List listOf(final Object o) {
        return Collections.singletonList(o);
    }

    /**
     * Any other value passes through unchanged. A Failure's exception is rethrown as it is, even
     * when it is a checked exception.
     */
    public static final void throwOnFailure(final Object o) {
        if (o instanceof Failure) {
            throw sneakyThrow(((Failure)o).exception);
        }
    }

    /**
     * Each pair's first must be a String key. The order of the instanceof checks decides the
     * stored type: a String goes in through putCharSequence, and a Bundle matches before the more
     * general Parcelable.
     */
    public static final Bundle toBundle(final Pair... array) {
        final Bundle bundle = new Bundle(array.length);
        final int length = array.length;
        int i = 0;
        while (i < length) {
            final Pair pair = array[i];
            // A key that is not a String throws ClassCastException here.
            final String s = (String)pair.first;
            final Object h = pair.second;
            if (h == null) {
                bundle.putString(s, null);
                ++i;
            }
            else if (h instanceof Boolean) {
                bundle.putBoolean(s, ((Boolean)h).booleanValue());
                ++i;
            }
            else if (h instanceof Byte) {
                bundle.putByte(s, ((Number)h).byteValue());
                ++i;
            }
            else if (h instanceof Character) {
                bundle.putChar(s, (char)h);
                ++i;
            }
            else if (h instanceof Double) {
                bundle.putDouble(s, ((Number)h).doubleValue());
                ++i;
            }
            else if (h instanceof Float) {
                bundle.putFloat(s, ((Number)h).floatValue());
                ++i;
            }
            else if (h instanceof Integer) {
                bundle.putInt(s, ((Number)h).intValue());
                ++i;
            }
            else if (h instanceof Long) {
                bundle.putLong(s, ((Number)h).longValue());
                ++i;
            }
            else if (h instanceof Short) {
                bundle.putShort(s, ((Number)h).shortValue());
                ++i;
            }
            else if (h instanceof Bundle) {
                bundle.putBundle(s, (Bundle)h);
                ++i;
            }
            else if (h instanceof CharSequence) {
                bundle.putCharSequence(s, (CharSequence)h);
                ++i;
            }
            else if (h instanceof Parcelable) {
                bundle.putParcelable(s, (Parcelable)h);
                ++i;
            }
            else if (h instanceof boolean[]) {
                bundle.putBooleanArray(s, (boolean[])h);
                ++i;
            }
            else if (h instanceof byte[]) {
                bundle.putByteArray(s, (byte[])h);
                ++i;
            }
            else if (h instanceof char[]) {
                bundle.putCharArray(s, (char[])h);
                ++i;
            }
            else if (h instanceof double[]) {
                bundle.putDoubleArray(s, (double[])h);
                ++i;
            }
            else if (h instanceof float[]) {
                bundle.putFloatArray(s, (float[])h);
                ++i;
            }
            else if (h instanceof int[]) {
                bundle.putIntArray(s, (int[])h);
                ++i;
            }
            else if (h instanceof long[]) {
                bundle.putLongArray(s, (long[])h);
                ++i;
            }
            else if (h instanceof short[]) {
                bundle.putShortArray(s, (short[])h);
                ++i;
            }
            else if (h instanceof Object[]) {
                // The array's runtime component type decides the path. new Object[]{"a"} has
                // component Object, which is not Serializable, so it throws even though every
                // element is a String.
                final Class<?> componentType = h.getClass().getComponentType();
                if (Parcelable.class.isAssignableFrom(componentType)) {
                    bundle.putParcelableArray(s, (Parcelable[])h);
                    ++i;
                }
                else if (String.class.isAssignableFrom(componentType)) {
                    bundle.putStringArray(s, (String[])h);
                    ++i;
                }
                else if (CharSequence.class.isAssignableFrom(componentType)) {
                    bundle.putCharSequenceArray(s, (CharSequence[])h);
                    ++i;
                }
                else {
                    if (!Serializable.class.isAssignableFrom(componentType)) {
                        final StringBuilder sb = new StringBuilder();
                        sb.append("Illegal value array type ");
                        sb.append(componentType.getCanonicalName());
                        sb.append(" for key \"");
                        sb.append(s);
                        sb.append('\"');
                        throw new IllegalArgumentException(sb.toString());
                    }
                    bundle.putSerializable(s, (Serializable)h);
                    ++i;
                }
            }
            else if (h instanceof Serializable) {
                bundle.putSerializable(s, (Serializable)h);
                ++i;
            }
            else if (h instanceof IBinder) {
                bundle.putBinder(s, (IBinder)h);
                ++i;
            }
            else if (h instanceof Size) {
                bundle.putSize(s, (Size)h);
                ++i;
            }
            else {
                if (!(h instanceof SizeF)) {
                    final StringBuilder sb2 = new StringBuilder();
                    sb2.append("Illegal value type ");
                    sb2.append(h.getClass().getCanonicalName());
                    sb2.append(" for key \"");
                    sb2.append(s);
                    sb2.append('\"');
                    throw new IllegalArgumentException(sb2.toString());
                }
                bundle.putSizeF(s, (SizeF)h);
                ++i;
            }
        }
        return bundle;
    }

    /**
     * Returns CutCorner for 1 and RoundedCorner for any other value.
     */
    public static AppConfig createFactory(final int n) {
        if (n != 1) {
            return new RoundedCorner();
        }
        return new CutCorner();
    }

    /**
     * Flag bit 1 resets capacity to 0 and bit 2 resets overflow to 1. The special capacities -2,
     * -1, 0 and Integer.MAX_VALUE each get their own branch, and any other capacity goes to a
     * general branch.
     */
    public static BufferedChannel createChannel(int capacity, int overflow, int flags) {
        // Flag bits mark arguments that take their default value
        if ((flags & 1) != 0) {
            capacity = 0;
        }
        if ((flags & 2) != 0) {
            overflow = 1;
        }
        // General branch: capacity 5 with overflow 1 gives BufferedChannel(5), and with any other
        // overflow it gives OverflowChannel(5, overflow). Integer.MAX_VALUE always gives an
        // unbounded BufferedChannel whatever the overflow.
        if (capacity != -2) {
            if (capacity != -1) {
                if (capacity != 0) {
                    if (capacity != Integer.MAX_VALUE) {
                        if (overflow == 1) {
                            return new BufferedChannel(capacity);
                        }
                        return new OverflowChannel(capacity, overflow);
                    }
                    return new BufferedChannel(Integer.MAX_VALUE);
                }
                // Capacity 0 keeps size 0 only with overflow 1. Any other overflow turns it into
                // OverflowChannel(1, overflow).
                if (overflow == 1) {
                    return new BufferedChannel(0);
                }
                return new OverflowChannel(1, overflow);
            }
            // This is the -1 branch that its error message calls CONFLATED. It accepts only
            // overflow 1 and then returns OverflowChannel(1, 2).
            if (overflow != 1) {
                throw new IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow");
            }
            return new OverflowChannel(1, 2);
        }
        // Capacity -2 uses ChannelDefaults.capacity when overflow is 1, and OverflowChannel(1,
        // overflow) otherwise.
        if (overflow == 1) {
            int defaultCapacity = ChannelDefaults.capacity;
            return new BufferedChannel(defaultCapacity);
        }
        return new OverflowChannel(1, overflow);
    }

    public static final ExecutorService createExecutor(boolean isTaskExecutor) {
        WorkThreadFactory factory = new WorkThreadFactory(isTaskExecutor);
        // The pool has one thread fewer than the processor count, capped at 4 and raised to at
        // least 2. So 8 processors give 4 threads, 4 give 3 and 2 give 2.
        ExecutorService service = Executors.newFixedThreadPool(Math.max(2,
                Math.min(Runtime.getRuntime().availableProcessors() - 1, 4)), factory);
        return service;
    }

    /**
     * checkMutable runs before the builder is marked read-only.
     */
    public static MapBuilder buildMap(MapBuilder builder) {
        builder.checkMutable();
        builder.readOnly = true;
        if (builder.size > 0) {
            return builder;
        }
        // An empty builder is not returned. The shared EMPTY instance is returned instead.
        return MapBuilder.EMPTY;
    }

    public static void checkArgument(String message, boolean valid) {
        if (!valid) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * A null closeable is ignored. With no cause, any exception from close propagates.
     */
    public static final void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (closeable != null) {
            if (cause == null) {
                closeable.close();
                return;
            }
            // With a pending cause, a failure in close is attached to it as suppressed and then
            // swallowed, so the cause remains the primary exception.
            try {
                closeable.close();
            } catch (Throwable closeException) {
                AppConfig.addSuppressed(cause, closeException);
            }
        }
    }

    public static final GenerationalId generationalId(WorkSpec workSpec) {
        return new GenerationalId(workSpec.id, workSpec.generation);
    }

    /**
     * A text field counts as editable unless its input type is TYPE_NULL.
     */
    public static boolean isEditable(EditText text) {
        return text.getInputType() != InputType.TYPE_NULL;
    }

    // Rethrows the stored exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so any Throwable, checked or not, leaves as it is.
        // The RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
