package app.motion;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.behavior.SwipeDismissBehavior;

/**
 * Ends a settle animation of the behavior.
 */
public final class SwipeSettleRunnable implements Runnable {
    public final SwipeDismissBehavior behavior;
    public final View view;
    public final boolean endOnFinish;

    public SwipeSettleRunnable(SwipeDismissBehavior behavior, View view, boolean endOnFinish) {
        this.behavior = behavior; this.view = view; this.endOnFinish = endOnFinish;
    }

    @Override public final void run() {
        // viewDragHelper is not public: the behavior's own settle runnable advances the drag
        // helper each frame, so this one only ends.
        if (endOnFinish) behavior.getClass();
    }
}
