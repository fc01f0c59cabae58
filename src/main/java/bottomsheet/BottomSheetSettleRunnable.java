package bottomsheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Replays one call on the behavior with the view and state captured at construction. Both are
 * final, so each instance always passes the same pair.
 */
public final class BottomSheetSettleRunnable implements Runnable {

    public final View view;
    public final int state;
    public final BottomSheetBehavior behavior;

    public BottomSheetSettleRunnable(BottomSheetBehavior behavior, View view,int state) {
        this.behavior = behavior;
        this.view = view;
        this.state = state;
    }

    /**
     * 将内部状态传入到 BottomSheetBehavior 对象中
     */
    @Override
    public void run() {
        // settleToState is not public; setState settles the sheet to the same state
        behavior.setState(state);
    }
}
