// Stands in for androidx.activity.result.ActivityResultLauncher: starts an intent for a result through the registry that made it, or through the launcher a fragment's registration put into a reference.
package androidx.activity.result;

import android.content.Intent;

import app.state.RequestContract;

import java.util.concurrent.atomic.AtomicReference;

import result.ResultRegistry;

public class ActivityResultLauncher {
    public final ResultRegistry registry;
    public final String key;
    public final RequestContract contract;
    // A fragment's launcher: holds the activity's launcher once state.ResultRegistration has run.
    public final AtomicReference ref;

    public ActivityResultLauncher(ResultRegistry registry, String key, RequestContract contract) {
        this.registry = registry;
        this.key = key;
        this.contract = contract;
        this.ref = null;
    }

    public ActivityResultLauncher(AtomicReference ref) {
        this.registry = null;
        this.key = null;
        this.contract = null;
        this.ref = ref;
    }

    public void launch(Intent intent) {
        if (this.ref != null) {
            ((ActivityResultLauncher) this.ref.get()).launch(intent);
        } else {
            this.registry.launch(this.key, this.contract, intent);
        }
    }
}
