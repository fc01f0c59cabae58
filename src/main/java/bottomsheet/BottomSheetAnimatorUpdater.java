package bottomsheet;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import graphics.BackgroundDrawable;
import graphics.DrawableState;
import input.FadeTarget;

/**
 * Serves three kinds of target. kind decides the cast: 0 is BottomSheetBehavior, 1 is FadeTarget,
 * anything else is TextInputLayout. A mismatched target throws ClassCastException.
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
                BottomSheetBehavior behavior = (BottomSheetBehavior) target;
                // 仅在数值变化时更新并重绘背景
                BackgroundDrawable drawable = behavior.i;
                // A null drawable leaves nothing to redraw, so the frame is skipped.
                if (drawable != null) {
                    DrawableState drawableState = drawable.drawableState;
                    if (drawableState.interpolation != animatorValue) {
                        drawableState.interpolation = animatorValue;
                        drawable.dirty = true;
                        drawable.invalidateSelf();
                    }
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
                final TextInputLayout layout = (TextInputLayout) target;
                float animatorValue = (float) valueAnimator.getAnimatedValue();
                layout.H0.setFraction(animatorValue);
                break;
            }
        }
    }
}
