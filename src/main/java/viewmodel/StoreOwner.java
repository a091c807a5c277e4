package viewmodel;

import core.Store;

import androidx.lifecycle.s_2;

public interface StoreOwner extends s_2 {
    Store getStore();
}
