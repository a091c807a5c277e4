package agent;

import android.util.Log;

import agent.request.BackgroundTask;
import config.AppConfig;
import com.sysaza.agent.AppLaunchActivity;
import com.sysaza.agent.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

public final class ApkDownloadTask extends BackgroundTask {
    public long bytesRead = 0;
    public long totalBytes = 0;
    public final String label;
    public final String savePath;
    public final String apkUrl;

    public ApkDownloadTask(AppLaunchActivity activity, String appName, String url, String fileName) {
        super(activity);
        this.apkUrl = url;
        File externalFilesDir = activity.getExternalFilesDir(null);
        File baseDir = new File(externalFilesDir, "downloads");

        if(!baseDir.exists()) {
            baseDir.mkdirs();
        }

        this.savePath = new File(baseDir, fileName).getAbsolutePath();
        this.label = activity.getString(R.string.launcher_apk_download) + " '" + appName + "'";
    }

    @Override
    public final Exception transformError(Exception error) {
        Log.e("NWAGENT-LAUNCHER", this.label + " error: " + error.toString());
        if(error instanceof FileNotFoundException) {
            return new Exception("The application is not available at this time.", error);
        } else {
            return !(error instanceof ConnectException) && !(error instanceof UnknownHostException) ? (error instanceof LaunchException ? error : new Exception("The application could not be downloaded.")) : new Exception("A connection could not be established.", error);
        }
    }

    @Override
    public final void doInBackground() throws IOException, LaunchException {
        if(this.apkUrl != null && !this.apkUrl.isEmpty()) {
            if(!AppConfig.networkReady) {
                AppConfig.requestNetwork(this.activity);
                if(!AppConfig.networkReady) {

                    throw new LaunchException("A network connection is required to install this application.");

                }
            }

                // Serve downloads from the app host over https instead of the raw bucket address
                Object downloadUrl = null;
                if(!this.apkUrl.isEmpty()) {
                    downloadUrl = this.apkUrl.replace("apps.vendor.example.s3.amazonaws.com", "apps.vendor.example");
                    if(((String)downloadUrl).contains("apps.vendor.example")) {
                        downloadUrl = ((String)downloadUrl).replace("http://", "https://");
                    }
                }

                URL url = new URL((String)downloadUrl);
                URLConnection connection = url.openConnection();
                connection.connect();
                this.bytesRead = 0;
                this.totalBytes = (long)connection.getContentLength();
                Log.i("NWAGENT-LAUNCHER", this.label + " is " + this.totalBytes / 1024L / 1024L + "mb");
                this.bytesRead = 0;

                File file = new File(this.savePath);
                Log.i("NWAGENT-LAUNCHER", this.label + " will save to " + file.getAbsolutePath());
                if(file.exists()) {
                    file.delete();
                }

                FileOutputStream output = new FileOutputStream(file);
                InputStream input = connection.getInputStream();
                byte[] buffer = new byte[1024];

                while(true) {
                    int read = input.read(buffer);
                    if(read == -1) {
                        break;
                    }

                    this.bytesRead += (long)read;
                    output.write(buffer, 0, read);
                }

            output.close();
            input.close();
            if(this.state == 5) {
                return;
            }

            Log.i("NWAGENT-LAUNCHER", this.label + " complete: " + (String)downloadUrl);

        } else {

            throw new LaunchException("This application is not presently available.");

        }
    }
}
