/*
 * Sets a SwipeDismissBehavior to fade between 10% and 60% of the swipe distance and to dismiss
 * only on start-to-end swipes.
 */
package app.background;

import com.google.android.material.behavior.SwipeDismissBehavior;

public final class SwipeBehaviorConfigurer {
    public SwipeBehaviorConfigurer( SwipeDismissBehavior behavior ) {
        behavior.setStartAlphaSwipeDistance( Math.min( Math.max( 0f, 0.1f ), 1f ) ); // Ensures 0 to 1 range
        behavior.setEndAlphaSwipeDistance( Math.min( Math.max( 0f, 0.6f ), 1f ) );

        behavior.setSwipeDirection( SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END );
    }
}
