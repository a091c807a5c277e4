package agent;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import agent.request.BackgroundTask;
import app.install.PackageAddedReceiver;
import com.sysaza.agent.AppLaunchActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import config.RemoteData;

public final class ApkInstallTask extends BackgroundTask {
    public final String packageName;
    public final String apkPath;
    public final AppLaunchActivity launcher;
    public PackageAddedReceiver installReceiver;

    public ApkInstallTask(AppLaunchActivity launcher, Activity host, String packageName, String apkPath) {
        super(host);
        this.launcher = launcher;
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.activity = host;
    }

    @Override
    public final void doInBackground() {
        File apkFile = new File(this.apkPath);
        if (apkFile.exists()) {
            int installerOptions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Intent permissionIntent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                permissionIntent.setData(Uri.parse("package:" + launcher.getPackageName()));
                PackageManager packageManager = launcher.getPackageManager();

                try {
                    installerOptions = RemoteData.isUserAMonkey() ? 1 : 0;
                    if (installerOptions != 0) {
                        return;
                    }

                    installerOptions = packageManager.canRequestPackageInstalls() ? 1 : 0;
                    if (installerOptions == 0) {
                        launcher.settingsLauncher.launch(permissionIntent);
                        return;
                    }
                } catch (NoSuchMethodError ignored) {
                    // go on with the session install
                }
            } else {

                Intent installIntent = new Intent("android.intent.action.VIEW");
                Uri packageUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", new File(apkPath));

                installIntent.setDataAndType(packageUri, "application/vnd.android.package-archive");
                activity.grantUriPermission(activity.getApplicationContext().getPackageName() + ".provider", packageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                installIntent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
                installIntent.putExtras((Bundle) launcher.launchParams.target);
                this.state = 3;
                this.installReceiver = new PackageAddedReceiver(2, this);
                IntentFilter fallbackFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
                fallbackFilter.addDataScheme("package");
                activity.registerReceiver(this.installReceiver, fallbackFilter, Context.RECEIVER_EXPORTED);
                launcher.startActivity(installIntent);
                return;
            }

            int sessionId = -1;
            PackageInstaller packageInstaller = launcher.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);

            try {
                sessionId = packageInstaller.createSession(params);
                PackageInstaller.Session session = packageInstaller.openSession(sessionId);

                try {
                    OutputStream out = session.openWrite("package", 0, apkFile.length());

                    try {
                        FileInputStream in = new FileInputStream(apkFile);

                        try {
                            byte[] buffer = new byte[65536];
                            int bytesRead;

                            while ((bytesRead = in.read(buffer)) != -1) {
                                out.write(buffer, 0, bytesRead);
                            }

                            session.fsync(out);
                        } catch (Throwable error) {
                            try {
                                in.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }

                            throw error;
                        }

                        in.close();
                    }
                    finally {

                        if (out != null) {
                            out.close();
                        }
                    }

                    Intent launchParams = new Intent();
                    launchParams.putExtra("com.oculus.intent.extra.APP_PKG", packageName);
                    launchParams.putExtras((Bundle) launcher.launchParams.target);

                    Intent installCompleteIntent = new Intent("com.sysaza.agent.INSTALL_COMPLETE");
                    installCompleteIntent.setPackage(activity.getPackageName());

                    PendingIntent pendingIntent;
                    try {
                        pendingIntent = PendingIntent.getBroadcast(
                                activity.getApplicationContext(),
                                sessionId,
                                installCompleteIntent,
                                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                        );
                    } catch (Exception e) {
                        Log.e("AppInstaller", "Failed to create PendingIntent: " + e.getMessage());
                        pendingIntent = null;
                    }

                    this.installReceiver = new PackageAddedReceiver(2, this);
                    IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
                    filter.addDataScheme("package");
                    activity.registerReceiver(this.installReceiver, filter, Context.RECEIVER_EXPORTED);

                    if (pendingIntent != null) {
                        session.commit(pendingIntent.getIntentSender());
                    } else {
                        Log.e("AppInstaller", "Can't commit session as PendingIntent is null");
                    }
                }
                finally {
                    if (session != null) {
                        session.close();
                    }
                }
                this.state = 3;
            } catch (IOException e) {

                Log.e("AppInstaller", "Failed to install APK: " + e.getMessage());
                this.state = 4;
            }
        } else {

            Log.e("AppInstaller", "Invalid APK path: " + this.apkPath + " (File does not exist at " + apkFile.getAbsolutePath() + ")");
            this.state = 4;

        }
    }

    @Override
    public final void finalize() throws Throwable {
        try {
            if (this.installReceiver != null) {
                this.activity.unregisterReceiver(this.installReceiver);
            }
        } finally {
            super.finalize();
        }
    }
}
