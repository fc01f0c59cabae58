package widget;

import android.animation.Animator;
import android.widget.Checkable;

/**
 * An end icon's checked animation: when the fade-out ends, checkable takes the checked state and
 * animator (the fade-in) starts.
 */
public class CheckedAnimation {
    public Checkable checkable;
    public boolean checked;
    public Animator animator;
}
