/*
 * Receives the drag, tap, double-tap, press, release and pinch-scale events reported by a touch
 * handler.
 */
package touch;

import android.view.ScaleGestureDetector;

public interface GestureCallback {
    void onDrag(float dx, float dy);

    void onDoubleTap();

    void onRelease();

    void onTap(float x, float y);

    void onPress(float x, float y);

    void onScaleChanged(ScaleGestureDetector detector);
}
