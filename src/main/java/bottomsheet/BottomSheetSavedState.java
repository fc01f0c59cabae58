package bottomsheet;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetSavedState extends AbsSavedState {

    public static final Parcelable.Creator<BottomSheetSavedState> CREATOR =
            new BottomSheetSavedStateCreator(0);

    public final int peekHeight;
    public final int state;
    public final boolean hideable;
    public final boolean skipCollapsed;
    public final boolean draggable;

    public BottomSheetSavedState(Parcel parcel, ClassLoader loader) {
        super(parcel, loader);
        // Read order must mirror writeToParcel exactly: peekHeight, state, then hideable,
        // skipCollapsed and draggable.
        peekHeight = parcel.readInt();
        state = parcel.readInt();
        // 其余的值作为 boolean 读取
        hideable = parcel.readInt() == 1;
        // Only the value 1 reads as true. Any other int reads as false.
        skipCollapsed = parcel.readInt() == 1;
        draggable = parcel.readInt() == 1;
    }

    public BottomSheetSavedState(Parcelable parcelable, BottomSheetBehavior behavior) {
        super(parcelable);
        // Taken in Material's SavedState order (state, peekHeight, fitToContents, hideable,
        // skipCollapsed), which the labels above do not follow.
        peekHeight = behavior.getState();
        state = behavior.getPeekHeight();
        hideable = behavior.isFitToContents();
        skipCollapsed = behavior.isHideable();
        draggable = behavior.getSkipCollapsed();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Superclass state is written first, because the parcel constructor reads it first through
        // super(parcel, loader).
        super.writeToParcel(out, flags);
        out.writeInt(peekHeight);
        out.writeInt(state);
        out.writeInt(hideable ? 1 : 0);
        out.writeInt(skipCollapsed ? 1 : 0);
        out.writeInt(draggable ? 1 : 0);
    }
}
