/*
 * A dialog button listener whose action is chosen by kind, with three untyped slots whose types
 * depend on it. Kind 0 resubmits a TestSession with its Context and ResultCallback. Any other kind
 * uses the clicked item index to pick a path and a name from two lists and opens that item through
 * a RegnoFragment.
 */
package app.calc;

import android.content.Context;
import android.content.DialogInterface;

import app.classroom.RegnoFragment;
import app.math.ResultCallback;

import java.util.List;

public final class DialogClickListener implements DialogInterface.OnClickListener
{
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The casts below must match the objects passed to the constructor for this kind, or the
        // click throws ClassCastException.
        switch(this.kind) {
            case 0:
                TestSession session = (TestSession)this.first;
                Context context = (Context) this.second;
                ResultCallback resultCallback = (ResultCallback) this.third;

                session.submit(context,resultCallback);
                return;
            default:
                // The two lists must be parallel, since the same index i selects both the path and
                // the name; an index past either list's size throws.
                List<String> filePaths = (List<String>) this.second;
                List<String> fileNames = (List<String>) this.third;
                RegnoFragment regnoFragment = (RegnoFragment) this.first;

                // Get the selected file path and name
                String filePath = filePaths.get(i);  // path to the file
                String fileName = fileNames.get(i);  // name of the file

                // Open the selected lecture or file
                regnoFragment.openLecture(filePath, fileName);
                return;
        }
    }

    /**
     * Note that kind comes last here, after the three slots.
     */
    public DialogClickListener(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
