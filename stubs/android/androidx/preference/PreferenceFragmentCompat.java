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
    public int g = -1;
    public final ArrayList<ResultRegistration> a0_3 = new ArrayList<>();   // registrations waiting for attach
    public FragmentHost A;               // host while attached
    public boolean K;                    // set by the lifecycle callbacks (mCalled)
    public PreferenceManager e0;
    public LinearLayout f0;              // the list of rows, inside a ScrollView
    public boolean g0_3;                 // a screen is set and waits to be shown
    public boolean h0;                   // the view is created
    public Runnable j0;                  // runs once the list is shown
    // Message 1 shows the current screen
    public final Handler k0 = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 1) {
            bindPreferences();
        }
        return true;
    });

    // onCreatePreferences
    public abstract void P();

    // onResume
    public void A() {
        this.K = true;
    }

    // onDestroy
    public void D() {
        this.K = true;
    }

    // getActivity
    public final BaseActivity h() {
        return (BaseActivity) getActivity();
    }

    // getContext
    public final Context j() {
        return getContext();
    }

    // requireContext
    public final Context I() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    public Preference findPreference(CharSequence key) {
        if (e0 == null || e0.g == null) {
            return null;
        }
        return e0.g.findPreference(key);
    }

    public void bindPreferences() {
        PreferenceScreen screen = e0.g;
        if (screen != null) {
            new PreferenceGroupAdapter(screen, f0);
            screen.onAttached();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.A = ((ActivityContext) getActivity()).fragments;
        for (ResultRegistration registration : a0_3) {
            registration.register();
        }
        a0_3.clear();
        g = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        g = 1;
        e0 = new PreferenceManager(I());
        P();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = I();
        ScrollView scroll = new ScrollView(context);
        f0 = new LinearLayout(context);
        f0.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(f0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return scroll;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        g = 2;
        if (g0_3) {
            bindPreferences();
            if (j0 != null) {
                j0.run();
                j0 = null;
            }
        }
        h0 = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        g = 5;
    }

    @Override
    public void onResume() {
        super.onResume();
        g = 7;
        A();
    }

    @Override
    public void onPause() {
        super.onPause();
        g = 5;
    }

    @Override
    public void onStop() {
        super.onStop();
        g = 4;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        k0.removeMessages(1);
        f0 = null;
        g = 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        g = 0;
        D();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        A = null;
        g = -1;
    }
}
