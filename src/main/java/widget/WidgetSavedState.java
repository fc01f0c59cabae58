/*
 * Keeps a checkable button's checked flag across state saving: the constructor reads the
 * superclass state and then the flag as an int, and writeToParcel writes them in the same order, 1
 * for true and 0 for false.
 */
package widget;

import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

import bottomsheet.BottomSheetSavedStateCreator;

/**
 * Saved state of a checkable image button: the checked flag.
 */
public final class WidgetSavedState extends AbsSavedState {
    public boolean checked;
    public static final Creator<WidgetSavedState> CREATOR = new BottomSheetSavedStateCreator(2);

    public WidgetSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        checked = parcel.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(checked ? 1 : 0);
    }
}
