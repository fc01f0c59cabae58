package bottomsheet;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

import com.google.android.material.internal.CollapsingTextHelper;
import com.google.android.material.shape.MaterialShapeDrawable;

import input.FadeTarget;

/**
 * Serves three kinds of target. kind decides the cast: 0 is the bottom sheet's
 * MaterialShapeDrawable, 1 is FadeTarget, anything else is a TextInputLayout's
 * CollapsingTextHelper (the behavior and layout keep those private). A mismatched target throws
 * ClassCastException.
 */
public final class BottomSheetAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final int kind;
    public final Object target;

    public BottomSheetAnimatorUpdater(int kind, Object o) {
        this.kind = kind;
        this.target = o;
    }

    @Override
    public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
        switch (kind){
            case 0: {
                // Every branch casts the animated value to float, so the animator must produce
                // floats, for example ValueAnimator.ofFloat.
                float animatorValue = (float) valueAnimator.getAnimatedValue();
                // 仅在数值变化时更新并重绘背景
                MaterialShapeDrawable drawable = (MaterialShapeDrawable) target;
                // A null drawable leaves nothing to redraw, so the frame is skipped.
                if (drawable != null) {
                    drawable.setInterpolation(animatorValue);
                }
                break;
            }
            case 1: {
                float animatorValue = (float) valueAnimator.getAnimatedValue();
                final FadeTarget observer  = (FadeTarget) target;
                // 设定 View 的透明度
                observer.view.setAlpha(animatorValue);
                break;
            }
            default: {
                final CollapsingTextHelper layout = (CollapsingTextHelper) target;
                float animatorValue = (float) valueAnimator.getAnimatedValue();
                layout.setExpansionFraction(animatorValue);
                break;
            }
        }
    }
}
