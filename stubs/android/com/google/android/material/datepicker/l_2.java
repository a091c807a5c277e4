// Stands in for com.google.android.material.datepicker.l: R8 merged click listeners into one class whose role is chosen by kind.
package com.google.android.material.datepicker;

import android.app.Activity;
import android.view.View;

public final class l_2 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public l_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 4:
                // AppRequireUpdateActivity's cancel button closes the screen.
                ((Activity) this.target).finish();
                break;
        }
    }
}
