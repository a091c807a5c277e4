package agent;

import android.app.Activity;
import android.view.View;

/**
 * Click listeners in one class whose role is chosen by kind: 4 closes AppRequireUpdateActivity
 * from its cancel button.
 */
public final class CloseClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public CloseClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 4:
                ((Activity) this.target).finish();
                break;
        }
    }
}
