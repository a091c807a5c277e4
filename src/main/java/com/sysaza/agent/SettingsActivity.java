/*
 * Hosts the settings layout with an up arrow in the action bar. Any options-menu selection opens
 * MainActivity through the result launcher created in the constructor.
 */
package com.sysaza.agent;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import agent.BaseActivity;

import androidx.activity.result.ActivityResultLauncher;

import callback.ResultCallback;

import app.state.RequestContract;

public class SettingsActivity extends BaseActivity {
    
    public final ActivityResultLauncher launcher;
    
    public SettingsActivity() {
        // Registration happens in the constructor, before the activity is created, because
        // androidx rejects registerForActivityResult once the activity has started.
        this.launcher = this.registerForActivityResult(new RequestContract(2),
                                                       new ResultCallback(28));
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.settings_activity);
        this.getActionBarDelegate().setHomeAsUpEnabled(true);
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is handled the same way, not just home, and true marks it consumed.
        launcher.launch(new Intent(this.getApplicationContext(), MainActivity.class));
        return true;
    }
}
