/*
 * Starts AppUninstallActivity for the package in the "packageName" extra. It finishes right away,
 * and with no extra it only finishes.
 */
package com.sysaza.agent;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import agent.BaseActivity;

public class AppUninstallActivityLauncher extends BaseActivity {
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String oldAgentPkg = getIntent().getStringExtra("packageName");
    if (oldAgentPkg != null) {
      Log.i("NWAGENT-INSTALLER", "Uninstalling " + oldAgentPkg);
      Intent appIntent = new Intent(this, AppUninstallActivity.class);
      appIntent.putExtra("package", oldAgentPkg);
      startActivityForResult(appIntent, AppUninstallActivity.UNINSTALL_REQUEST_CODE);
    }
    // Runs in both cases, so this activity does not stay to receive the uninstall result.
    finish();
  }
}
