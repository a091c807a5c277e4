/*
 * Asks the system to uninstall the package named in the "package" extra. The result comes back
 * through UninstallResultCallback by way of uninstallLauncher. If the package is not installed,
 * the activity finishes without showing the prompt.
 */
package com.sysaza.agent;

import callback.UninstallResultCallback;

import app.state.RequestContract;

import app.util.AgentUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;

import agent.BaseActivity;

public class AppUninstallActivity extends BaseActivity {
  public static final int UNINSTALL_REQUEST_CODE = 0;

  public String packageName = null;
  public final ActivityResultLauncher uninstallLauncher =
      registerForActivityResult(
          new RequestContract(2),
          new UninstallResultCallback(3,this));

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent appIntent = getIntent();
    packageName = appIntent.hasExtra("package") ? appIntent.getStringExtra("package") : null;
    // Closes without prompting if the package is not installed.
    if (!AgentUtils.isPackageInstalled(this, packageName)) {
      finish();
      return;
    }

    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
    // EXTRA_RETURN_RESULT makes the uninstaller return a result code to the launcher's callback.
    uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
    uninstallLauncher.launch(uninstallIntent);
  }
}
