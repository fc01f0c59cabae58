/*
 * Abstract listener for a bottom sheet's state changes and slides; onSlide receives only the sheet
 * view, with no offset.
 */
package bottomsheet;

import android.view.View;

import androidx.annotation.NonNull;

public abstract class BottomSheetCallback {

    public abstract void onStateChanged(@NonNull View bottomSheet, int newState);

    public abstract void onSlide(@NonNull View bottomSheet);
}
