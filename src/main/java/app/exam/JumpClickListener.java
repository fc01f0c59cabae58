/*
 * Handles a click on one numbered circle in a quick-view tracker: it jumps to that question and
 * moves the focus highlight. Action 0 treats the owner as an OverallQuickView and also records
 * selectedKey; any other action treats it as a PerSubjectQuickView. In both cases the owner's host
 * gets setAnswerState with the 1-based number index + 1, the old focused circle loses focus, and
 * this circle becomes focusedItem.
 */
package app.exam;

import android.view.View;

public final class JumpClickListener implements View.OnClickListener
{
    public final int action;
    public final NumberCircleView view;
    public final String key;
    public final int index;
    public final QuickViewBase owner;

    /**
     * index is 0-based. The owner must match the action (OverallQuickView for 0,
     * PerSubjectQuickView otherwise), or the cast in onClick throws ClassCastException.
     */
    public JumpClickListener(QuickViewBase owner, NumberCircleView view, String subject, int index, int action)
    {
        this.action = action;
        this.owner = owner;
        this.view = view;
        this.key = subject;
        this.index = index;
    }

    @Override
    public final void onClick(View v)
    {

        switch (action)
        {
            case 0:
                OverallQuickView host = (OverallQuickView) owner;
                host.host.setAnswerState(index + 1, key);
                host.selectedKey = key;
                // The old circle is unfocused before the new one is focused, so only one circle
                // shows the border.
                if(host.focusedItem != null) host.focusedItem.setIsFocused(false);
                view.setIsFocused(true);
                host.focusedItem = view;
                break;
            default:
                PerSubjectQuickView host2 = (PerSubjectQuickView) owner;
                host2.host.setAnswerState(index + 1, key);
                if(host2.focusedItem != null) host2.focusedItem.setIsFocused(false);
                view.setIsFocused(true);
                host2.focusedItem = view;
                break;
        }
    }
}
