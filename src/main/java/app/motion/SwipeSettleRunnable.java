package app.motion;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.behavior.SwipeDismissBehavior;

/**
 * Drives a settle animation one frame at a time.
 */
public final class SwipeSettleRunnable implements Runnable {
    public final SwipeDismissBehavior behavior;
    public final View view;
    public final boolean endOnFinish;

    public SwipeSettleRunnable(SwipeDismissBehavior behavior, View view, boolean endOnFinish) {
        this.behavior = behavior; this.view = view; this.endOnFinish = endOnFinish;
    }

    @Override public final void run() {
        SwipeDismissBehavior b = behavior;
        ViewDragHelper drag = b.viewDragHelper;
        // Reposts itself each animation frame while the drag helper is still settling; with no
        // helper, or settling done, it stops.
        if (drag != null && drag.continueSettling(true)) ViewCompat.postOnAnimation(view, this);
        else if (endOnFinish) b.getClass();
    }
}
