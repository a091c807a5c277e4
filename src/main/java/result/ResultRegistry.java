package result;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;

import app.result.ResultCallback;
import app.state.RequestContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The activity-result registry of one activity. Each registration gets a key and a request code
 * in registration order, so a recreated activity maps a returning result to the same callback; a
 * launch starts the intent for that code and the result goes to the callback given at
 * registration.
 */
public final class ResultRegistry {
    // Above the codes the screens pass to startActivityForResult themselves.
    public static final int FIRST_REQUEST_CODE = 0x10000;

    public final Activity activity;
    public final LinkedHashMap keyToRc = new LinkedHashMap();
    public final HashMap keyToContract = new HashMap();
    public final HashMap keyToCallback = new HashMap();
    // Keys launched and not yet answered.
    public final ArrayList launchedKeys = new ArrayList();
    // Results that came back with no callback to take them; every registration has one, so this
    // stays empty.
    public final Bundle pendingResults = new Bundle();

    public ResultRegistry(Activity activity) {
        this.activity = activity;
    }

    public final ActivityResultLauncher register(RequestContract contract, ResultCallback callback) {
        int index = this.keyToRc.size();
        String key = "activity_rq#" + index;
        this.keyToRc.put(key, FIRST_REQUEST_CODE + index);
        this.keyToContract.put(key, contract);
        this.keyToCallback.put(key, callback);
        return new ActivityResultLauncher(this, key, contract);
    }

    public final void launch(String key, RequestContract contract, Intent input) {
        this.launchedKeys.add(key);
        this.activity.startActivityForResult(contract.createIntent(this.activity, input), (Integer) this.keyToRc.get(key));
    }

    // Returns false when the code is not one this registry gave out.
    public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        for (Object entry : this.keyToRc.entrySet()) {
            Map.Entry registered = (Map.Entry) entry;
            if ((Integer) registered.getValue() == requestCode) {
                String key = (String) registered.getKey();
                this.launchedKeys.remove(key);
                RequestContract contract = (RequestContract) this.keyToContract.get(key);
                ((ResultCallback) this.keyToCallback.get(key)).onResult(contract.parseResult(resultCode, data));
                return true;
            }
        }
        return false;
    }
}
