package touch;

import android.graphics.Matrix;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Applies each pinch step to the controller's matrix, scaling about the view's measured center
 * rather than the gesture's focus point.
 */
public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final ZoomController controller;
    public final View view;
    public final GestureCallback callback;

    public ScaleListener(ZoomController zoomController, View view, GestureCallback gestureCallback) {
        this.controller = zoomController;
        this.view = view;
        this.callback = gestureCallback;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        // Calculate the center of the view for pinch anchoring
        float pivotX = view.getMeasuredWidth() / 2;
        float pivotY = view.getMeasuredHeight() / 2;
        // Move the pivot to the origin
        controller.matrix.postTranslate(-pivotX, -pivotY);
        // Apply scaling relative to view center
        controller.matrix.postScale(scaleFactor, scaleFactor);
        // Move the pivot back to the view center
        controller.matrix.postTranslate(pivotX, pivotY);
        if (callback != null) {
            callback.onScaleChanged(detector);
        }

        // Returning true tells the detector the factor was consumed, so the next factor is
        // relative to this step rather than to the gesture start.
        return true;
    }
}
