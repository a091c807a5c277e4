/*
 * Shows the logs layout. While in the foreground, it posts an InstallRunnable built with tag 15
 * one second after each resume. onPause removes all pending callbacks from that handler.
 */
package com.sysaza.agent;

import tasks.InstallRunnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import agent.BaseMenuActivity;

public class LogsActivity extends BaseMenuActivity {
  public static final int LOG_FLAG = 0;
  public TextView logView;
  public Handler handler;
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_logs);
    logView = findViewById(R.id.logs);

  }
    @Override
    public final void onResume() {
      super.onResume();
      // A new handler is made on each resume, and onPause clears the one currently held.
      handler = new Handler(Looper.getMainLooper());
      handler.postDelayed(new InstallRunnable(15, this), 1000);
    }

    @Override
    public final void onPause() {
      super.onPause();
      handler.removeCallbacksAndMessages(null);
    }
}
