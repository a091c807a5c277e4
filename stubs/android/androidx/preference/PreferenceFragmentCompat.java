// Stands in for androidx.preference.PreferenceFragmentCompat, on the platform Fragment: holds the preference tree and shows it as a scrolling list of rows.
package androidx.preference;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import agent.BaseActivity;

import app.base.ActivityContext;
import app.state.FragmentHost;

import java.util.ArrayList;

import state.ResultRegistration;

public abstract class PreferenceFragmentCompat extends Fragment {
    // Lifecycle state as AndroidX's Fragment.mState: -1 initializing, 0 attached, 1 created,
    // 2 view created, 4 stopped, 5 started, 7 resumed
    public int state = -1;
    public final ArrayList<ResultRegistration> onPreAttachedListeners = new ArrayList<>();   // registrations waiting for attach
    public FragmentHost host;            // while attached
    public boolean called;               // set by the lifecycle callbacks
    public PreferenceManager preferenceManager;
    public LinearLayout list;            // the list of rows, inside a ScrollView
    public boolean havePrefs;            // a screen is set and waits to be shown
    public boolean initDone;             // the view is created
    public Runnable selectPreferenceRunnable;   // runs once the list is shown
    // Message 1 shows the current screen
    public final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 1) {
            bindPreferences();
        }
        return true;
    });

    public abstract void onCreatePreferences();

    // AndroidX's onResume, which the platform's onResume calls
    public void onFragmentResume() {
        this.called = true;
    }

    // AndroidX's onDestroy, which the platform's onDestroy calls
    public void onFragmentDestroy() {
        this.called = true;
    }

    // getActivity, as the screen's BaseActivity
    public final BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    public Preference findPreference(CharSequence key) {
        if (preferenceManager == null || preferenceManager.preferenceScreen == null) {
            return null;
        }
        return preferenceManager.preferenceScreen.findPreference(key);
    }

    public void bindPreferences() {
        PreferenceScreen screen = preferenceManager.preferenceScreen;
        if (screen != null) {
            new PreferenceGroupAdapter(screen, list);
            screen.onAttached();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.host = ((ActivityContext) getActivity()).fragments;
        for (ResultRegistration registration : onPreAttachedListeners) {
            registration.register();
        }
        onPreAttachedListeners.clear();
        state = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = 1;
        preferenceManager = new PreferenceManager(requireContext());
        onCreatePreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        ScrollView scroll = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return scroll;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        state = 2;
        if (havePrefs) {
            bindPreferences();
            if (selectPreferenceRunnable != null) {
                selectPreferenceRunnable.run();
                selectPreferenceRunnable = null;
            }
        }
        initDone = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        state = 5;
    }

    @Override
    public void onResume() {
        super.onResume();
        state = 7;
        onFragmentResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        state = 5;
    }

    @Override
    public void onStop() {
        super.onStop();
        state = 4;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeMessages(1);
        list = null;
        state = 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        state = 0;
        onFragmentDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
        state = -1;
    }
}
