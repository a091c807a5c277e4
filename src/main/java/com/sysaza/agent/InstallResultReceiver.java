/*
 * Handles the status broadcast that a PackageInstaller session sends back after installApk commits
 * it with the INSTALL_COMPLETE action. If the user must confirm, the system's confirmation intent
 * is started in a new task. Success and every other status are re-sent as this app's
 * INSTALL_SUCCESS_ACTION or INSTALL_FAILURE_ACTION broadcasts, which AppRunActivity's receiver
 * listens for.
 */
package com.sysaza.agent;

import compat.ParcelableHelper;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.util.Log;

public class InstallResultReceiver extends BroadcastReceiver {
  @Override
  @SuppressLint("InlinedApi")
  public final void onReceive(Context context, Intent intent) {
    // Any other action is ignored.
    if ("com.sysaza.agent.INSTALL_COMPLETE".equals(intent.getAction())) {
      // A missing status counts as STATUS_FAILURE and goes to the failure branch.
      int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
      String packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
      switch (status) {
        case PackageInstaller.STATUS_PENDING_USER_ACTION:
          // The user has to confirm the installation.
          Intent userActionIntent = null;
          // From Android 13, ParcelableHelper reads the confirmation intent. Below it, the untyped
          // getParcelableExtra is used.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
              userActionIntent = ParcelableHelper.getIntentExtra(intent);
          } else {
              userActionIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
          }
          if (userActionIntent != null) {
            // NEW_TASK is needed because a receiver's context is not an activity.
            userActionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(userActionIntent);
          }
          break;
        case PackageInstaller.STATUS_SUCCESS:
          // Installation was successful
          Log.i("NWAGENT-INSTALLER", "Installation succeeded for package: " + packageName);
          Intent appInstallSuccess = new Intent(AppRunActivity.INSTALL_SUCCESS_ACTION);
          // Restrict the broadcast to this app.
          appInstallSuccess.setPackage(context.getPackageName());
          context.sendBroadcast(appInstallSuccess);
          break;
        // Covers every status other than pending and success, including all failure and abort
        // codes.
        default:
          // Installation failed
          String errorMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
          Log.e("NWAGENT-INSTALLER", "Installation failed: " + errorMessage);
          Intent appInstallFailure = new Intent(AppRunActivity.INSTALL_FAILURE_ACTION);
          appInstallFailure.setPackage(context.getPackageName());
          context.sendBroadcast(appInstallFailure);
          break;
      }
    }
  }
}
