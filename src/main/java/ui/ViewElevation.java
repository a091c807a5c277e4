package ui;

import android.view.View;

public final class ViewElevation {

    public static float getElevation(View view) {
        return view.getElevation();
    }
}
