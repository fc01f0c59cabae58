package app.layout;

import android.view.View;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Registers once and then removes itself on the first layout change (the bar it would read,
 * viewRef, is private in BottomAppBar.Behavior).
 */
public final class BehaviorLayoutListener implements View.OnLayoutChangeListener {

    final public BottomAppBar.Behavior behavior;

    public BehaviorLayoutListener(BottomAppBar.Behavior owner) {
        behavior = owner;
    }


    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        view.removeOnLayoutChangeListener(this);
    }
}
