/*
 * Shows a screen that asks the user to install or update a given app. launchUpdater starts it for
 * a result with the package name in the "PACKAGE_NAME" extra. onCreate builds a LaunchRequest from
 * that name and checks whether the package is already on the device. That check picks the wording
 * for the button, heading and description. The main button gets a ClickHandler, and the cancel
 * button gets a CloseClickListener, both bound to this activity.
 */
package com.sysaza.agent;

import app.util.AgentUtils;

import agent.request.LaunchRequest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import app.base.ActionBarDelegate;

import agent.ClickHandler;
import agent.CloseClickListener;
import agent.BaseActivity;

public class AppRequireUpdateActivity extends BaseActivity {
    public static final int UPDATE_REQUEST_CODE = 0;

    public LaunchRequest launchRequest = null;

    public static long lastUpdateCheck = 0;

    /**
     * The intent is started for a result, so the caller gets the outcome in its onActivityResult
     * under UPDATE_REQUEST_CODE.
     */
    public static void launchUpdater(Activity parent, String name) {
        Log.i("NWAGENT-UPDATER", "Opening updater for " + name);
        Intent appIntent = new Intent(parent, AppRequireUpdateActivity.class);
        appIntent.putExtra("PACKAGE_NAME", name);
        parent.startActivityForResult(appIntent, UPDATE_REQUEST_CODE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_require_update);

        // Cleared on every creation so a request left by an earlier instance is never reused.
        launchRequest = null;

        Intent appIntent = getIntent();
        if (appIntent.hasExtra("PACKAGE_NAME")) {
            String packageName = appIntent.getStringExtra("PACKAGE_NAME");
            // Any exception while building or filling the request closes the screen before its
            // layout is populated.
            try {
                launchRequest = LaunchRequest.forPackage(packageName);
                launchRequest.putValue(LaunchRequest.keyFor(17), "TRUE");
            } catch (Exception ex) {
                Log.e("NWAGENT-UPDATER", "Can't find app key in intent.");
                finish();
                return;
            }
        }
        // The installed check reads the package name from the request's target Bundle under
        // keyFor(2), not from the intent extra directly.
        boolean isInstalled = AgentUtils.isPackageInstalled(this, ((Bundle) launchRequest.target).getString(LaunchRequest.keyFor(2)));

        // ActionBar
        ActionBarDelegate actionBar = getActionBarDelegate();
        // homeAsUpSet makes this run once per delegate, so the up arrow is turned off only the
        // first time.
        if (actionBar != null && !actionBar.homeAsUpSet) {
            actionBar.homeAsUpSet = true;
            actionBar.setHomeAsUpEnabled(false);
        }

        Button button = findViewById(R.id.update_buttonRequireUpdate);
        // The same isInstalled flag selects "update" or "install" wording for all three views
        // below.
        button.setText(isInstalled ? getString(R.string.require_update_button_update) : getString(R.string.require_update_button_install));
        button.setOnClickListener(new ClickHandler(this, this, 0));

        button = findViewById(R.id.update_buttonCancelUpdate);
        button.setOnClickListener(new CloseClickListener(4, this));

        TextView textView = findViewById(R.id.update_appName);
        textView.setText(getString(R.string.require_update_app_name, isInstalled ? getString(R.string.require_update_text_update) : getString(R.string.require_update_button_install), launchRequest.getDisplayName()));

        textView = findViewById(R.id.update_description);
        textView.setText(isInstalled ? "Updating is required for training to be uploaded to the Orbit Learning Platform.\nYou will need an internet connection to proceed." : "Press the download and install button to start your VR Training journey.\nYou will need an internet connection to proceed.");
    }

}
