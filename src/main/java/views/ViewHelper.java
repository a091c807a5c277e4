package views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import animation.ViewAnimatorListener;

public final class ViewHelper {

    // Passes the view's animator events to listener; a null listener removes the current one
    public static void setListener(final View view, final ViewAnimatorListener listener) {
        if (listener == null) {
            view.animate().setListener(null);
            return;
        }
        view.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart(view);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel(view);
            }
        });
    }
}
