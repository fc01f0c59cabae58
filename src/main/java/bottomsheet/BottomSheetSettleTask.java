package bottomsheet;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Reposts itself each animation frame while the drag helper is still settling. Once settling
 * stops, or when there is no helper, it calls behavior.n(targetState) once.
 */
public final class BottomSheetSettleTask implements Runnable {

    public final View view;
    public int targetState;
    public boolean posted;
    public final BottomSheetBehavior behavior;

    public BottomSheetSettleTask(BottomSheetBehavior b, View v, int s) {
        behavior = b;
        view = v;
        targetState = s;
    }

    @Override
    public void run() {
        final BottomSheetBehavior behavior = this.behavior;
        final ViewDragHelper helper = behavior.H;
        if (helper != null && helper.continueSettling(true)) {
            // 动画执行
            ViewCompat.postOnAnimation(view, this);
        } else {
            behavior.n(targetState);
        }
        // Cleared after every run, including the run that reposts itself.
        posted = false;
    }
}
