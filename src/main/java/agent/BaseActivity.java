package agent;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import agent.request.LaunchRequest;
import app.base.ActivityContext;
import app.base.ActivityLifecycleCallback;
import app.base.AppCompatCallback;
import app.base.AppCompatDelegate;
import app.base.AppCompatDelegateImpl;
import app.insets.Api30InsetsController;
import app.insets.Api35InsetsController;
import app.insets.LegacyInsetsController;
import app.ui.ButtonAction;
import app.util.WeakList;
import app.util.WeakListIterator;
import com.sysaza.agent.restarter.RestarterReceiver;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends ActivityContext {
    public static void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha((float)(enabled ? 1 : 0));
    }

    public BaseActivity() {
        this.savedStateController.registry.addCallback("androidx:appcompat", new AppCompatCallback(this));
        this.addObserver(new ActivityLifecycleCallback(this));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        int nightMode = AppCompatDelegate.defaultNightMode;

        // Force night mode 2 and re-apply it on every live delegate
        if(nightMode != 2) {
            AppCompatDelegate.defaultNightMode = 2;
            Object lock = AppCompatDelegate.activeDelegatesLock;
            synchronized (lock) {
                WeakList list = AppCompatDelegate.activeDelegates;
                WeakListIterator iterator = new WeakListIterator(list);

                while(true) {
                    if(!iterator.hasNext()) {
                        break;
                    }

                    AppCompatDelegate delegate = (AppCompatDelegate) ((WeakReference) iterator.next()).get();
                    if(delegate != null) {
                        ((AppCompatDelegateImpl) delegate).applyDayNight(true, true);
                    }
                }
            }
        }

        View decorView = this.getWindow().getDecorView();
        Window window = this.getWindow();
        LaunchRequest controller = new LaunchRequest(decorView);
        int apiLevel = Build.VERSION.SDK_INT;

        (apiLevel >= Build.VERSION_CODES.VANILLA_ICE_CREAM
                ? new Api35InsetsController(window, controller)
                : apiLevel >= Build.VERSION_CODES.R
                        ? new Api30InsetsController(window, controller)
                        : new LegacyInsetsController(window, controller)).applyInsets();
    }

    public final Button bindButton(ButtonAction action) {
        View view = this.findViewById(action.buttonId);
        if(view instanceof Button) {
            view.setOnClickListener(new ClickHandler((Button)view, action, 1));
        }

        return (Button)view;
    }

    @Override
    public void onResume() {
        super.onResume();
        RestarterReceiver.scheduleRestartJob(this.getApplicationContext());
    }
}
