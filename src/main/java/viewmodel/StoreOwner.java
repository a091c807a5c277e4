package viewmodel;

import core.Store;

import androidx.lifecycle.LifecycleOwner;

public interface StoreOwner extends LifecycleOwner {
    Store getStore();
}
