/*
 * Runs an install-then-launch flow for one target package while spinning an icon as progress.
 * onCreate reads the extras, registers a receiver for INSTALL_SUCCESS_ACTION and
 * INSTALL_FAILURE_ACTION, sets the toolbar title and makes the first advanceProgress call. Each
 * advanceProgress call turns the icon and posts an InstallRunnable 33 ms later. Once the angle
 * threshold is passed, runState moves from 1 to 2 (install requested) or to 3 (already installed,
 * launch next), and then to 4. When onResume sees state 4, it launches the menu package and
 * finishes. installApk writes through a PackageInstaller session on Android 14 and later, or opens
 * the system installer on older versions.
 */
package com.sysaza.agent;

import receiver.QueuedRequest;

import app.state.RequestContract;

import app.util.AgentUtils;

import android.app.ActionBar;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import androidx.activity.result.ActivityResultLauncher;

import app.base.ActionBarDelegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import agent.InstallResultListener;
import agent.BaseActivity;
import agent.ActionRunnable;

import view.TitleHelper;

import widget.ToolbarDecor;

import app.headset.HeadsetProfile;

import tasks.InstallRunnable;

import util.BitUtils;

import config.RemoteData;

public class AppRunActivity extends BaseActivity {

  /**
   * Starts as the "path" extra; installApk replaces it with the absolute path of the same file
   * name under the external "downloads" directory.
   */
  public String apkPath = null;
  public String targetPackage = null;
  public String backstackTarget = null;
  public ImageView iconView;
  /**
   * Grows by 33 on each advanceProgress call. It gates the state step and sets the icon rotation.
   */
  public int progressAngle = 0;
  /**
   * From the "update" extra. When true, the install branch runs even if the package is already
   * installed.
   */
  public boolean updateMode;
  // Install flow state, from 1 (start) to 4 (done)
  public int runState = 1;
  /**
   * Bound to the main looper. onDestroy clears all of its pending callbacks.
   */
  public Handler handler;

  public QueuedRequest installResultReceiver;
  /**
   * InstallResultReceiver re-sends session results under these two actions, and
   * installResultReceiver listens for them.
   */
  public static final String INSTALL_SUCCESS_ACTION = AppRunActivity.class.getName() + ".INSTALL_SUCCESS";
  public static final String INSTALL_FAILURE_ACTION = AppRunActivity.class.getName() + ".INSTALL_FAILURE";

  /**
   * Both launchers are registered as field initializers, because the Activity Result API requires
   * registration before the activity starts. The listeners are told apart only by their second
   * argument, 0 or 1.
   */
  public final ActivityResultLauncher unknownSourcesLauncher =
    registerForActivityResult(new RequestContract(2), new InstallResultListener(this, 0));

  public final ActivityResultLauncher installLauncher =
    registerForActivityResult(new RequestContract(2), new InstallResultListener(this, 1));


  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_runner);

    iconView = findViewById(R.id.appIcon);

    Intent appIntent = getIntent();
    apkPath = appIntent.hasExtra("path") ? appIntent.getStringExtra("path") : null;
    // With no "title" extra, the APK path is used as the display name.
    String name = appIntent.hasExtra("title") ? appIntent.getStringExtra("title") : apkPath;
    targetPackage = appIntent.hasExtra("package") ? appIntent.getStringExtra("package") : null;
    updateMode = appIntent.getBooleanExtra("update", false);

    backstackTarget = appIntent.hasExtra("manipulateBackstack") ? appIntent.getStringExtra("manipulateBackstack") : null;

    installResultReceiver = new QueuedRequest(3, this);
    IntentFilter filter = new IntentFilter();
    filter.addAction(INSTALL_SUCCESS_ACTION);
    filter.addAction(INSTALL_FAILURE_ACTION);
    registerReceiver(installResultReceiver, filter);

    runState = 1;

    // Show the install title on the action bar's toolbar
    ActionBarDelegate actionBar = getActionBarDelegate();
    // A null name gives the title "Install ".
    String actionBarTitle = "Install " + (name != null ? name : "");
    ToolbarDecor toolbarDecor = actionBar.decorToolbar;
    toolbarDecor.titleSet = true;
    Toolbar toolbar = toolbarDecor.toolbar;
    toolbarDecor.title = actionBarTitle;
    // The title is shown on the toolbar only when DISPLAY_SHOW_TITLE is in the decor's options.
    // Otherwise it is only stored in toolbarDecor.title.
    if ((toolbarDecor.displayOptions & ActionBar.DISPLAY_SHOW_TITLE) != 0) {
      toolbar.setTitle(actionBarTitle);
      if (toolbarDecor.titleSet) {
        TitleHelper.setPaneTitle(toolbar.getRootView(), actionBarTitle);
      }
    }
    handler = new Handler(Looper.getMainLooper());

    // Starting from zero makes the threshold in advanceProgress fall a fixed number of calls after
    // creation.
    progressAngle = 0;
    advanceProgress();
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // Drops pending InstallRunnable posts, which hold a reference to this activity, so none run
    // after destruction.
    handler.removeCallbacksAndMessages(null);
    if (installResultReceiver != null) {
      unregisterReceiver(installResultReceiver);
      installResultReceiver = null;
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    // State 4 means the flow has ended, whether by launch or failure. Coming back to the
    // foreground then opens the menu package and closes this screen.
    if (BitUtils.isEqual(runState, 4)) {
          runState = 1;
          // A running marker is created for the menu package only when the device reports this app
          // as device owner.
          if (HeadsetProfile.isDeviceOwner()) {
            HeadsetProfile.createRunningMarker("com.NextWorld.NextWorldMenu");
          }
          AgentUtils.launchApp(this, "com.NextWorld.NextWorldMenu", Boolean.FALSE);
          finish();
    }
    // Every resume sets runState back to 1, whatever state it held before.
    runState = 1;
  }

  public final void installApk() {
    // Same value as state 4 in advanceProgress.
    int INSTALL_COMPLETE_FLAG = 4;

    Intent intent = new Intent(Intent.ACTION_VIEW);
    // Only the last path segment is kept. For example, "/a/b/app.apk" becomes "app.apk". With no
    // "/", lastIndexOf returns -1 and the whole string is used.
    String fileName = apkPath.substring(apkPath.lastIndexOf("/") + 1);
    File file = new File(getExternalFilesDir(null), "downloads/" + fileName);
    apkPath = file.getAbsolutePath();
    // A missing file goes straight to state 4, so the next resume leaves the flow.
    if (!file.exists()) {
      // Handle error: APK not found
      Log.e("NWAGENT-INSTALLER", "APK file not found: " + apkPath);
      runState = INSTALL_COMPLETE_FLAG;
      return;
    }
    // Session installs are used from Android 14 (API 34).
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      PackageInstaller.Session session = null;
      try {
        PackageInstaller packageInstaller = getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        int sessionId = packageInstaller.createSession(params);
        session = packageInstaller.openSession(sessionId);

        // Open an output stream to write the APK data and read the APK data into it
        try (OutputStream outputStream = session.openWrite("package", 0, file.length());
             FileInputStream inputStream = new FileInputStream(file)) {
          // The APK is copied into the session in 64 KiB chunks.
          byte[] buffer = new byte[65536];
          int bytesRead;
          while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
          }
          // fsync makes sure the written bytes are persisted before the session is committed.
          session.fsync(outputStream);
        }

        Intent resultIntent = new Intent(this, InstallResultReceiver.class).setAction("com.sysaza.agent.INSTALL_COMPLETE");
        // The session id is used as the request code, so each session gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of a matching one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, sessionId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // commit returns at once. The final status arrives later as an INSTALL_COMPLETE broadcast.
        session.commit(pendingIntent.getIntentSender());
        session.close();

        // Remark: The result (success / error) from installation will be handled by `InstallResultReceiver.java`.
      } catch (IOException ex) {
        // On an I/O failure, the partly written session is abandoned and the flow ends in state 4.
        Log.e("NWAGENT-INSTALLER", "Failed to install APK: " + ex.getMessage(), ex);
        if (session != null) {
          session.abandon();
        }
        runState = INSTALL_COMPLETE_FLAG;
      }
    } else {
      // Get Uri from FileProvider
      Uri uri = FileProvider.getUriForFile(this, "com.sysaza.agent.provider", new File(apkPath));
      // Set file type as APK and set Uri
      intent.setDataAndType(uri, "application/vnd.android.package-archive");
      // Grant uri permission so that you can open it with appropriate app
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      // FLAG_ACTIVITY_CLEAR_TOP and the extras below apply only to the installer intent used on
      // older versions.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
      // EXTRA_RETURN_RESULT makes the installer hand a result code back to installLauncher's
      // listener.
      intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);

      // Start activity to check result. This will prompt user to confirm installation.
      installLauncher.launch(intent);
    }
  }

  /**
   * Runs one tick of the spinner and the state machine. Each call adds 33 to progressAngle. Once
   * the angle exceeds 2000, it moves runState onward: from the start state it checks install
   * status and permission, and from state 3 it launches the target. Every call ends by turning the
   * icon and posting an InstallRunnable 33 ms later.
   */
  public final void advanceProgress() {
    final int INSTALLING_FLAG = 2;
    final int INSTALL_COMPLETE_FLAG = 4;

    // The threshold is first crossed on the 61st call (61 × 33 = 2013), and it holds on every
    // later call.
    if ((progressAngle += 33) > 2000) {
      if (BitUtils.compare(runState, INSTALLING_FLAG) < 0) {
        // Set to 2 before anything else, so later ticks do not repeat this step.
        runState = INSTALLING_FLAG;
        // An installed package is reinstalled only in update mode. Otherwise it waits in state 3
        // to be launched.
        if (AgentUtils.isPackageInstalled(this, targetPackage) && !updateMode) {
          // Already installed: launch it on a later step
          runState = 3;
        } else {
          // The settings screen targets this app's own package, because this app needs the
          // permission to install packages.
          Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
          intent.setData(Uri.parse("package:" + getPackageName()));

          PackageManager packageManager = getPackageManager();
          // When isUserAMonkey is true, nothing is launched and runState stays at 2.
          if (!RemoteData.isUserAMonkey()) {
            boolean canInstall = false;
            try {
              // If permission is missing, only the settings screen is opened here. installApk is
              // not called in that case.
              if (! packageManager.canRequestPackageInstalls()) {
                unknownSourcesLauncher.launch(intent);
              } else {
                canInstall = true;
              }
            } catch (NoSuchMethodError ex) {
              Log.e("NWAGENT-INSTALLER", "Error launching settings: " + ex.getMessage(), ex);
              runState = INSTALL_COMPLETE_FLAG;
            }
            if (canInstall) {
              installApk();
            }
          }
        }
      } else if (BitUtils.isEqual(runState, 3)) {
        // Set to 4 first, so the launch below happens only once.
        runState = INSTALL_COMPLETE_FLAG;
        // For the menu package with a backstack target, an ActionRunnable is posted 2000 ms later
        // and the menu is opened with CLEAR_TOP. backstackTarget is then cleared.
        if (targetPackage.equals("com.NextWorld.NextWorldMenu") && backstackTarget != null) {
          new Handler(Looper.getMainLooper()).postDelayed(new ActionRunnable(1), 2000);

          Intent menuLaunchIntent = getPackageManager().getLaunchIntentForPackage("com.NextWorld.NextWorldMenu");
          if (menuLaunchIntent != null) {
            menuLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(menuLaunchIntent);
          }
          backstackTarget = null;
        } else {
          startActivity(getPackageManager().getLaunchIntentForPackage(targetPackage));
        }
      }
    }
    // Turns the icon counter-clockwise by 0.15 degrees per angle unit. For example, 2013 gives
    // about -302 degrees.
    iconView.setRotation(progressAngle * -0.15f);
    // The next tick is posted to the same handler, so onDestroy can cancel it.
    handler.postDelayed(new InstallRunnable(13, this), 33);
  }

}
