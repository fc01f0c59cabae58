/*
 * Runs the stored tab-switch action each time the attached view is clicked.
 */
package app.callbacks;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final Runnable action;

    public RunnableClickListener(TabSwitchRunnable action) {
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        this.action.run();
    }
}
