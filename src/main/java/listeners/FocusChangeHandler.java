package listeners;

import android.view.View;

/**
 * Focus listener of the input boxes: kind 0 WrappedInputBox, 3 app.classroom.RegnoFragment,
 * 4 RegNoFragment, 5 CentreIdFragment.
 */
public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public FocusChangeHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0: // WrappedInputBox: the wrapper shows its own box's focus
                ((com.zenvotro.nicev.WrappedInputBox) target).setFocused(hasFocus);
                break;
            case 3: // app.classroom.RegnoFragment: the wrapper shows the box's focus
                ((app.classroom.RegnoFragment) target).inputBox.setFocused(hasFocus);
                break;
            case 4: // ui.registration.RegNoFragment: the wrapper shows the box's focus
                ((ui.registration.RegNoFragment) target).regnoContainer.setFocused(hasFocus);
                break;
            case 5: // CentreIdFragment: the wrapper shows the registration number box's focus
                ((ui.registration.CentreIdFragment) target).regnoContainer.setFocused(hasFocus);
                break;
            default:
                break;
        }
    }
}
