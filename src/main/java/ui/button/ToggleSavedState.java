/*
 * Saves a view's checked flag across state restore, writing it as int 1 or 0 after the superclass
 * state. The Parcel constructor reads it back in the same order. CREATOR is a
 * BottomSheetSavedStateCreator built with 1.
 */
package ui.button;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

import bottomsheet.BottomSheetSavedStateCreator;

public final class ToggleSavedState extends AbsSavedState {
    public boolean checked;                             
    public static final Creator<ToggleSavedState>  CREATOR = new BottomSheetSavedStateCreator(1);
    
    public ToggleSavedState(Parcelable parcelable) {
        super(parcelable);
    }
    
    public ToggleSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        
        if (classLoader == null)
            classLoader = ToggleSavedState.class.getClassLoader();
        
        // Any value other than 1 reads as unchecked. This read must follow super so the order
        // matches writeToParcel.
        checked = parcel.readInt() == 1;
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(checked ? 1 : 0);
    }
}
