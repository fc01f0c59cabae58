/*
 * Parcelable snapshot of a bottom sheet behavior: its state, peek height, and its fit-to-contents,
 * hideable and skip-collapsed flags, stored on top of the parent view state. One constructor
 * copies these from a live behavior and the other reads them from a Parcel. writeToParcel writes
 * them after the superclass data as five ints, with each boolean as 1 or 0.
 */
package bottomsheet;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetSavedState extends AbsSavedState {

    public static final Parcelable.Creator<BottomSheetSavedState> CREATOR =
            new BottomSheetSavedStateCreator(0);

    public final int state;
    public final int peekHeight;
    public final boolean fitToContents;
    public final boolean hideable;
    public final boolean skipCollapsed;

    public BottomSheetSavedState(Parcel parcel, ClassLoader loader) {
        super(parcel, loader);
        // Read order must mirror writeToParcel exactly: state, peekHeight, then fitToContents,
        // hideable and skipCollapsed.
        state = parcel.readInt();
        peekHeight = parcel.readInt();
        // 其余的值作为 boolean 读取
        fitToContents = parcel.readInt() == 1;
        hideable = parcel.readInt() == 1;
        skipCollapsed = parcel.readInt() == 1;
    }

    public BottomSheetSavedState(Parcelable parcelable, BottomSheetBehavior behavior) {
        super(parcelable);
        // Taken in Material's SavedState order.
        state = behavior.getState();
        peekHeight = behavior.getPeekHeight();
        fitToContents = behavior.isFitToContents();
        hideable = behavior.isHideable();
        skipCollapsed = behavior.getSkipCollapsed();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The superclass data goes first, matching super(parcel, loader), which reads it before
        // the five fields.
        super.writeToParcel(out, flags);
        out.writeInt(state);
        out.writeInt(peekHeight);
        out.writeInt(fitToContents ? 1 : 0);
        out.writeInt(hideable ? 1 : 0);
        out.writeInt(skipCollapsed ? 1 : 0);
    }
}
