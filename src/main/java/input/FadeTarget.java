package input;

import android.view.View;

/**
 * Holds the view whose alpha BottomSheetAnimatorUpdater kind 1 animates (an end icon).
 */
public class FadeTarget {
    public View view;
}
