/*
 * Reports each MaterialButton in a MaterialButtonToggleGroup as an item in a one-row collection.
 * Accessibility services can then announce the button's column and checked state. The column
 * counts only the MaterialButton children before the view that are not GONE.
 */
package ui.button;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

public final class ButtonAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final MaterialButtonToggleGroup group;

    public ButtonAccessibilityDelegate(MaterialButtonToggleGroup group) {
        super();
        this.group = group;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat);
        int index;
        if (view instanceof MaterialButton) {
            // Position among the counted buttons of the group
            index = 0;
            // Example: for children [button A, TextView, button B gone, button C], the loop counts
            // only A before reaching C, so C gets column 1.
            for (int i = 0; i < group.getChildCount(); ++i) {
                if (group.getChildAt(i) == view) {
                    // The arguments are row 0, row span 1, the column, column span 1, not a
                    // heading, and selected when checked.
                    accessibilityNodeInfoCompat.setCollectionItemInfo(AccessibilityNodeInfoCompat
                            .CollectionItemInfoCompat.obtain(0, 1, index, 1, false,
                                    ((MaterialButton) view).isChecked()));
                    return;
                }
                if (group.getChildAt(i) instanceof MaterialButton && group.getChildAt(i).getVisibility() != View.GONE)
                    ++index;
            }
        }
        // Reached when the button is not a child of the group; column -1 marks no position.
        index = -1;

        accessibilityNodeInfoCompat.setCollectionItemInfo(AccessibilityNodeInfoCompat
                .CollectionItemInfoCompat.obtain(0, 1, index, 1, false, ((MaterialButton) view).isChecked()));
    }
}
