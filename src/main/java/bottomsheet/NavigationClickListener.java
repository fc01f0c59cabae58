package bottomsheet;

import android.view.View;

/**
 * One click listener for many buttons; kind selects the action and target is the screen or view
 * it acts on.
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public NavigationClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 5: // ClassroomActivity toolbar back -- TODO area A
                break;
            case 6: // ExamActivity toolbar back -- TODO area A
                break;
            case 7: // MainActivity toolbar back -- TODO area A
                break;
            case 8: // ExplanationView voice -- TODO area C
                break;
            case 9: // OptionItem -- TODO area C
                break;
            case 10: // MaterialViewer save -- TODO area B
                break;
            case 11: // TopicAdapter row -- TODO area B
                break;
            case 12: // app.classroom.RegnoFragment proceed -- TODO area B
                break;
            case 13: // VideoMaterialViewer full screen -- TODO area B
                break;
            case 14: // ui.registration.RegNoFragment proceed -- TODO area A
                break;
            case 15: // CentreIdFragment proceed -- TODO area A
                break;
            default:
                break;
        }
    }
}
