/*
 * Runs an end-of-animation action chosen by kind for the target given at construction. Kind 3
 * treats the target as a CheckedAnimation: when one animation ends, its checkable takes the stored
 * checked state and its second animator starts, which chains the two animations.
 */
package app.motion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.transformation.ExpandableTransformationBehavior;

import widget.CheckedAnimation;

public final class AnimatorActionListener extends AnimatorListenerAdapter {
    public final Object target; public final int kind;

    public AnimatorActionListener(int i, Object target) { kind = i; this.target = target; }

    @Override public final void onAnimationEnd(Animator a) {
        switch (kind) {
            // currentAnimator is private: the behavior's own listener clears it once it ends.
            case 0: ((HideBottomViewOnScrollBehavior) target).getClass(); break;
            case 2: throw null;
            case 3:
                CheckedAnimation h = (CheckedAnimation) target;
                // The checked state is applied when the first animation ends and before the
                // follow-up animator starts.
                h.checkable.setChecked(h.checked);
                h.animator.start();
                break;
            default: ((ExpandableTransformationBehavior) target).getClass();
        }
    }

    @Override public final void onAnimationStart(Animator a) {
        if (kind != 2) super.onAnimationStart(a); else { throw null; }
    }
}
