/*
 * A comparator with two orderings selected by mode. Mode 0 orders a toggle group's
 * MaterialButtons: unchecked before checked, then unpressed before pressed, then by child index.
 * Any other mode orders Pairs whose second element is a Double[]: descending by element 0, with
 * ties ascending by element 1.
 */
package ui.button;

import android.util.Pair;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Comparator;

public final class ButtonComparator implements Comparator {
    public final int mode;
    public final Object group;

    public ButtonComparator(int mode, Object group) {
        this.mode = mode;
        this.group = group;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch(this.mode) {
            case 0:
                MaterialButton button1 = (MaterialButton) o1;
                MaterialButton button2 = (MaterialButton) o2;
                Boolean state1 = button1.isChecked();
                Boolean state2 = button2.isChecked();
                // Boolean.compareTo puts false before true.
                int compare = state1.compareTo(state2);
                if (compare == 0) {
                    state1 = button1.isPressed();
                    state2 = button2.isPressed();
                    compare = state1.compareTo(state2);
                    if (compare == 0) {
                        MaterialButtonToggleGroup group = (MaterialButtonToggleGroup)this.group;
                        // indexOfChild returns -1 for a view outside the group, which sorts it
                        // first.
                        Integer nb1 = group.indexOfChild(button1);
                        Integer nb2 = group.indexOfChild(button2);
                        compare = nb1.compareTo(nb2);
                    }
                }

                return compare;

            default:
                Pair pair1 = (Pair) o1;
                Pair pair2 = (Pair) o2;
                boolean equals = ((Double[]) pair1.second)[0].equals(((Double[]) pair2.second)[0]);

                // Example: for seconds (5.0, 2.0) and (3.0, 1.0), compareTo gives 1, negated to
                // -1, so the first sorts first. For (4.0, 2.0) and (4.0, 1.0), element 1 decides
                // and the second sorts first.
                if (!equals)
                    return ((Double[]) pair1.second)[0].compareTo(((Double[]) pair2.second)[0]) * -1;
                else
                    return ((Double[]) pair1.second)[1].compareTo(((Double[]) pair2.second)[1]);
        }
    }
}
