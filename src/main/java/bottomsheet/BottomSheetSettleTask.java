package bottomsheet;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Settles the sheet to targetState through the behavior.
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
        // viewDragHelper and setStateInternal are not public: setState settles the sheet with the
        // behavior's own helper and sets targetState once it stops.
        behavior.setState(targetState);
        // Cleared after every run, including the run that reposts itself.
        posted = false;
    }
}
