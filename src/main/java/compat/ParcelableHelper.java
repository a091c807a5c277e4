package compat;

import android.content.Intent;

/**
 * Typed Parcelable reads (API 33 and later).
 */
public final class ParcelableHelper {
    // The installer's user-action intent (Intent.EXTRA_INTENT).
    public static Intent getIntentExtra(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }
}
