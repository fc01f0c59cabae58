/*
 * Carries an input layout's error text and end-icon checked flag across a state save.
 * writeToParcel and the parcel constructor must write and read the fields in the same order.
 */
package input;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.customview.view.AbsSavedState;

import bottomsheet.BottomSheetSavedStateCreator;

/**
 * Saved state of a text input layout: its error text and whether the end icon was checked.
 */
public final class InputSavedState extends AbsSavedState {
    public CharSequence error;
    public boolean isEndIconChecked;
    public static final Creator<InputSavedState> CREATOR = new BottomSheetSavedStateCreator(3);

    public InputSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        error = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        // The flag travels as an int: 1 for checked, 0 otherwise.
        isEndIconChecked = parcel.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        TextUtils.writeToParcel(error, parcel, i);
        parcel.writeInt(isEndIconChecked ? 1 : 0);
    }
}
