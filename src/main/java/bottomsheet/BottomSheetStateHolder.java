package bottomsheet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Immutable pairing of a behavior with an expanded flag. Both fields are fixed at construction.
 */
public final class BottomSheetStateHolder {

    public final BottomSheetBehavior behavior;
    public final boolean expanded;

    public BottomSheetStateHolder(BottomSheetBehavior behavior, boolean expanded) {
        this.behavior = behavior;
        this.expanded = expanded;
    }
}
