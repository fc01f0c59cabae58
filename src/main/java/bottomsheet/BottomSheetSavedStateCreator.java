/*
 * A single Parcelable creator serves four saved-state classes, chosen by type: 0 is
 * BottomSheetSavedState, 1 is ToggleSavedState, 2 is WidgetSavedState and any other value is
 * InputSavedState. Both createFromParcel overloads and newArray switch on the same type, so each
 * creator builds arrays of the same class it reads. The overload without a loader passes null as
 * the ClassLoader to the chosen constructor.
 */
package bottomsheet;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import input.InputSavedState;
import ui.button.ToggleSavedState;
import widget.WidgetSavedState;

public final class BottomSheetSavedStateCreator implements Parcelable.ClassLoaderCreator {

    /**
     * Fixed at construction, so one instance always produces the same class;
     * BottomSheetSavedState.CREATOR uses 0.
     */
    public final int type;

    public BottomSheetSavedStateCreator(int type){
        this.type = type;
    }

    @NonNull
    @Override
    public Object createFromParcel(@NonNull Parcel parcel) {
        switch (type){
            case 0: {
                return new BottomSheetSavedState(parcel, null);
            }
            case 1: {
                return new ToggleSavedState(parcel, null);
            }
            case 2: {
                return new WidgetSavedState(parcel, null);
            }
            default: {
                // Any type outside 0 to 2, including negatives, falls back to InputSavedState.
                return new InputSavedState(parcel, null);
            }
        }
    }

    @NonNull
    @Override
    public Object[] newArray(int size) {
        switch (type){
            case 0: {
                return new BottomSheetSavedState[size];
            }
            case 1: {
                return new ToggleSavedState[size];
            }
            case 2: {
                return new WidgetSavedState[size];
            }
            default: {
                return new InputSavedState[size];
            }
        }
    }

    @NonNull
    @Override
    public Object createFromParcel(@NonNull Parcel source, ClassLoader loader) {
        switch (type) {
            case 0: {
                return new BottomSheetSavedState(source, loader);
            }
            case 1: {
                return new ToggleSavedState(source, loader);
            }
            case 2: {
                return new WidgetSavedState(source, loader);
            }
            default: {
                return new InputSavedState(source, loader);
            }
        }
    }
}
