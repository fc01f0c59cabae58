package androidx.navigation;

import android.view.View;

/**
 * Click listener; kind 1 is LectureMaterialFragment's topic label, which opens the material menu.
 */
public final class TopicLabelClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public TopicLabelClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1:
                ((app.classroom.LectureMaterialFragment) target).showMenu();
                break;
        }
    }
}
