/*
 * Responds to a selection by reading the String at that position in items and asking
 * ResultSlipPresenter to show that topic; clearing the selection does nothing.
 */
package app.exam;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import app.calc.ResultSlipPresenter;

public final class SubjectSelectListener implements AdapterView.OnItemSelectedListener
{
    public final List items;
    public final ResultSlipPresenter owner;

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id)
    {
        // items must hold Strings in the same order as the adapter's positions, or the cast fails
        // or the wrong topic is shown.
        String opt = (String)items.get(position);
        owner.showTopic(opt);
    }

    @Override
    public final void onNothingSelected(AdapterView parent)
    {
    }

    public SubjectSelectListener(ResultSlipPresenter owner, List items)
    {
        this.owner = owner;
        this.items = items;
    }
}
