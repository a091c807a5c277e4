package app.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleRegistry;

import app.result.ResultCallback;
import app.savedstate.SavedStateController;
import app.state.FragmentHost;
import app.state.RequestContract;
import app.state.SavedStateBundler;
import core.Store;
import function.Function0;
import observer.IndexedObserver;
import result.ResultRegistry;
import viewmodel.StoreOwner;

/**
 * The base of every screen, in place of AndroidX's ComponentActivity, FragmentActivity and
 * AppCompatActivity: it carries the lifecycle, the saved-state registry, the activity-result
 * registry and the action bar delegate.
 */
public abstract class ActivityContext extends Activity implements StoreOwner, Function0 {
    public final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    // The lifecycle the hosted fragments follow; it mirrors the activity's once the saved-state
    // registry is attached.
    public final LifecycleRegistry fragmentLifecycle = new LifecycleRegistry(this);
    public final Store store = new Store();
    public final ResultRegistry resultRegistry = new ResultRegistry(this);
    // The activity hosts its fragments itself and is also their manager.
    public final FragmentHost fragments = new FragmentHost(this, this);
    public final SavedStateController savedStateController = new SavedStateController(this, this);
    public ActionBarDelegate actionBarDelegate;

    public ActivityContext() {
        this.savedStateController.attach();
        this.savedStateController.registry.addCallback("android:support:lifecycle", new SavedStateBundler(this, 0));
        this.savedStateController.registry.addCallback("android:support:activity-result", new SavedStateBundler(this, 1));
    }

    /**
     * Marks the fragments that are at least started as created before the state is saved, and
     * returns whether it marked any. The fragments here are framework fragments without a
     * lifecycle of their own, so none is left to mark.
     */
    public static boolean markState(ActivityContext manager) {
        return false;
    }

    public final void executePendingActions() {
        this.getFragmentManager().executePendingTransactions();
    }

    @Override
    public final Lifecycle getLifecycle() {
        return this.lifecycle;
    }

    @Override
    public final Store getStore() {
        return this.store;
    }

    // Runs when the saved-state registry attaches: from then on the fragments follow the
    // activity's lifecycle.
    @Override
    public final Object invoke() {
        this.lifecycle.addObserver(new IndexedObserver(1, this));
        return null;
    }

    public final void addObserver(LifecycleEventObserver observer) {
        this.lifecycle.addObserver(observer);
    }

    public final ActivityResultLauncher registerForActivityResult(RequestContract contract, ResultCallback callback) {
        return this.resultRegistry.register(contract, callback);
    }

    // The one action bar delegate of this activity.
    public final ActionBarDelegate getActionBarDelegate() {
        if (this.actionBarDelegate == null) {
            this.actionBarDelegate = new ActionBarDelegate(this);
        }
        return this.actionBarDelegate;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onPause() {
        this.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        this.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        this.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // The stored objects outlive a configuration change only.
        if (!this.isChangingConfigurations()) {
            this.store.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.savedStateController.registry.performSave(outState);
    }

    // A result for a code the registry gave out goes to its callback; any other goes to Activity.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!this.resultRegistry.dispatchResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
