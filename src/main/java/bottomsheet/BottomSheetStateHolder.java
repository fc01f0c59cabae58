package bottomsheet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * State of a bottom sheet's window-insets listener: the behavior, whether it handles the gesture
 * insets (fixed at construction), and which sides take the system window insets as padding.
 */
public final class BottomSheetStateHolder {

    public final BottomSheetBehavior behavior;
    public final boolean handleGestureInsets;
    public boolean paddingBottomSystemWindowInsets;
    public boolean paddingLeftSystemWindowInsets;
    public boolean paddingRightSystemWindowInsets;

    public BottomSheetStateHolder(BottomSheetBehavior behavior, boolean handleGestureInsets) {
        this.behavior = behavior;
        this.handleGestureInsets = handleGestureInsets;
    }
}
