package state;

import android.app.Fragment;

import agent.request.LaunchRequest;
import app.base.ActivityContext;
import app.result.ResultCallback;
import app.state.RequestContract;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A fragment's activity-result registration, run once the fragment is attached (or at once if it
 * already is): the launcher comes from the host activity's registry and goes into ref, which the
 * fragment's own launcher reads.
 */
public final class ResultRegistration {
    public final Fragment fragment;
    // LaunchRequest role 19 (AndroidX's look-up of the registry for the fragment); the registry is
    // the host activity's, reached through getActivity().
    public final LaunchRequest registryLookup;
    public final AtomicReference ref;
    public final RequestContract contract;
    public final ResultCallback callback;

    public ResultRegistration(Fragment fragment, LaunchRequest registryLookup, AtomicReference ref, RequestContract contract, ResultCallback callback) {
        this.fragment = fragment;
        this.registryLookup = registryLookup;
        this.ref = ref;
        this.contract = contract;
        this.callback = callback;
    }

    public final void register() {
        ActivityContext host = (ActivityContext) this.fragment.getActivity();
        this.ref.set(host.registerForActivityResult(this.contract, this.callback));
    }
}
