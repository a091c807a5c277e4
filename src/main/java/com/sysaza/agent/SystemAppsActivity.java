/*
 * Shows the system apps layout in a BaseMenuActivity, setting it after super.onCreate.
 */
package com.sysaza.agent;

import android.os.Bundle;

import agent.BaseMenuActivity;

public class SystemAppsActivity extends BaseMenuActivity {
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.system_apps_activity);
    }
}
