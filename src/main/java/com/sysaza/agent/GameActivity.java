/*
 * Shows the game layout and, one second later, posts an InstallRunnable built with tag 14 and this
 * activity on the main looper.
 */
package com.sysaza.agent;

import tasks.InstallRunnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import agent.BaseActivity;

public class GameActivity extends BaseActivity {

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_game);

    new Handler(Looper.getMainLooper()).postDelayed(new InstallRunnable(14, this), 1000);
  }
}
