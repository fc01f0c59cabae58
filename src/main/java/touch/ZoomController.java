/*
 * Turns the raw touch events of one view into drag, tap, double-tap, press, release and pinch
 * callbacks, and keeps a Matrix of the resulting transform. handleTouch is fed every MotionEvent:
 * it updates touchMode and the down and last positions, then passes the event to a
 * ScaleGestureDetector. That detector's ScaleListener scales the same matrix about the view
 * centre, after which one-finger drags are applied as translations. Taps are detected on ACTION_UP
 * from the distance and time since ACTION_DOWN, and a pending double tap is timed with a Handler
 * on the thread that built the controller.
 */
package touch;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.imageloader.ActionRunnable;

public final class ZoomController {
    public float downX = 0;
    public float downY = 0;
    public long downTime = 0;

    public float touchX = 0;
    public float touchY = 0;
    public float dragDx = 0;
    public float dragDy = 0;

    public final Handler handler;
    public final Matrix matrix = new Matrix();
    public final ScaleGestureDetector scaleDetector;
    public GestureCallback callback = null;

    public boolean awaitingDoubleTap = false;
    public boolean doubleTapEnabled = false;
    public final ActionRunnable tapRunnable;
    public PointF lastTapPoint;

    /**
     * The mode is 0 when no gesture is in progress, 1 while a single finger drags, and 2 once a
     * second finger lands. Mode 2 lasts until UP or CANCEL, so a pinch does not turn back into a
     * drag within the same gesture.
     */
    public int touchMode;

    public final void handleTouch(MotionEvent event) {
        // Masking drops the pointer-index bits, so a second finger reports plain
        // ACTION_POINTER_DOWN.
        int actionEvent = event.getAction() & MotionEvent.ACTION_MASK;
        GestureCallback gestureCallback = this.callback;

        if (actionEvent != MotionEvent.ACTION_DOWN) {
            if (actionEvent != MotionEvent.ACTION_UP) {
                if (actionEvent != MotionEvent.ACTION_MOVE) {
                    if (actionEvent == MotionEvent.ACTION_POINTER_DOWN) {
                        this.touchMode = 2;
                    } else if (actionEvent == MotionEvent.ACTION_CANCEL) {
                        // A cancelled gesture ends as a release does, but is never a tap.
                        touchMode = 0;
                        dragDx = 0;
                        dragDy = 0;
                    }
                } else {
                    // The delta is measured from the last processed position, which advances after
                    // each single-finger event, so each move adds only its own step.
                    this.dragDx = event.getX() - this.touchX;
                    this.dragDy = event.getY() - this.touchY;
                }
            } else {
                touchMode = 0;
                touchX = 0;
                dragDx = 0;
                dragDy = 0;

                float x = event.getX();
                float y = event.getY();

                if (gestureCallback != null) {
                    // Example: down at (100,100) and up at (106,108) 200 ms later gives a distance
                    // of 10 and counts as a tap; at 300 ms or at 11 px it does not.
                    double dragDist = Math.sqrt(Math.pow(x - downX, 2) + Math.pow(y - downY, 2));
                    long elapsed = System.currentTimeMillis() - downTime;
                    this.lastTapPoint = new PointF(x, y);

                    if (dragDist <= 10 && elapsed <= 250) {
                        if (!doubleTapEnabled) {
                            gestureCallback.onTap(x, y);
                        } else {
                            // With double tap enabled, the first quick tap sets awaitingDoubleTap
                            // and posts tapRunnable to run after 150 ms. A second quick tap while
                            // the flag is still set fires onDoubleTap, and a slow or long release
                            // clears the flag.
                            if (awaitingDoubleTap) {
                                awaitingDoubleTap = false;
                                gestureCallback.onDoubleTap();
                            } else if (!awaitingDoubleTap) {
                                awaitingDoubleTap = true;
                                handler.postDelayed(tapRunnable, 150);
                            }
                        }
                    } else {
                        awaitingDoubleTap = false;
                    }
                }

                downX = 0;
                downY = 0;
                downTime = 0;
            }
        } else {
            // onPress fires only if the previous gesture ended with ACTION_UP or ACTION_CANCEL
            // (mode 0).
            int previousMode = this.touchMode;
            this.touchMode = 1;

            touchX = event.getX();
            touchY = event.getY();

            downX = touchX;
            downY = touchY;
            downTime = System.currentTimeMillis();

            if (previousMode == 0 && gestureCallback != null) {
                gestureCallback.onPress(touchX, touchY);
            }
        }

        // Every event, including DOWN and UP, goes to the scale detector so it can follow the
        // pointers through the gesture.
        scaleDetector.onTouchEvent(event);

        if (touchMode == 1) {
            // touchX still holds the previous event's position here, so dragging starts only once
            // that point is more than 2 px from the down point. On ACTION_DOWN itself the distance
            // is 0.
            double dragDist = Math.sqrt(Math.pow(touchX - downX, 2) + Math.pow(touchY - downY, 2));

            if (gestureCallback != null && dragDist > 2) {
                this.matrix.postTranslate(dragDx, dragDy);
                gestureCallback.onDrag(dragDx, dragDy);
            }

            touchX = event.getX();
            touchY = event.getY();
        }

        // Mode is 0 after every ACTION_UP or ACTION_CANCEL, so onRelease fires once per release.
        if (touchMode == 0 && gestureCallback != null) {
            gestureCallback.onRelease();
        }
    }

    // Constructor
    public ZoomController(View targetView, GestureCallback gestureCallback) {
        this.callback = gestureCallback;
        this.scaleDetector = new ScaleGestureDetector(
                targetView.getContext(),
                new ScaleListener(this, targetView, gestureCallback)
        );

        // The controller must be built on a thread that has a Looper, because the delayed tap
        // runnable is posted to that thread.
        this.handler = new Handler(Looper.myLooper());
        this.tapRunnable = new ActionRunnable(2, this);
    }
}
