/*
 * Provides an accessibility action that dismisses a view under a SwipeDismissBehavior without a
 * drag. It returns false when the behavior refuses the view; otherwise it shifts the view one full
 * width sideways and makes it fully transparent.
 */
package app.motion;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.behavior.SwipeDismissBehavior;

public final class SwipeDismissCommand implements AccessibilityViewCommand {
    public final SwipeDismissBehavior behavior;

    public SwipeDismissCommand(SwipeDismissBehavior behavior) { this.behavior = behavior; }

    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments args) {
        if (!behavior.canSwipeDismissView(view)) return false;
        boolean rtl = ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
        // swipeDirection has no getter: the behavior's default direction is assumed.
        int direction = SwipeDismissBehavior.SWIPE_DIRECTION_ANY;
        // With SWIPE_DIRECTION_ANY neither case matches, so towardStart is false and the view
        // moves right by its own width, for example +400 px for a 400 px wide view.
        boolean towardStart = ((direction == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END) && rtl) || ((direction == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START) && !rtl);
        int width = view.getWidth();
        ViewCompat.offsetLeftAndRight(view, towardStart ? -width : width);
        view.setAlpha(0.0f);
        behavior.getClass();
        return true;
    }
}
