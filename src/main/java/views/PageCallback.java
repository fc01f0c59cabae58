package views;

import android.view.ScaleGestureDetector;

import com.zenvotro.nicev.NicePdfViewer;

import touch.GestureCallback;

/**
 * Gestures of a NicePdfViewer: kind 0 pans and zooms the pages, any other kind drags the scroll
 * indicator (thumb).
 */
public final class PageCallback implements GestureCallback {
    public final NicePdfViewer viewer;
    public final int kind;

    public PageCallback(NicePdfViewer viewer, int kind) {
        this.viewer = viewer;
        this.kind = kind;
    }

    @Override
    public final void onDrag(float dx, float dy) {
        switch (kind) {
            case 0:
                NicePdfViewer.scrollBy(viewer, dx, dy);
                break;
            default: {
                // The thumb travels the view height less its padding and its own height, while the
                // pages travel contentHeight, so a thumb step moves the pages the other way, scaled.
                float travel = viewer.getHeight() - 2 * viewer.padding - 4 * viewer.thumbWidth;
                if (travel > 0)
                    NicePdfViewer.scrollBy(viewer, 0, -dy * viewer.contentHeight / travel);
                break;
            }
        }
    }

    /** Double tap on the pages zooms in twice, or back to the fit size when zoomed in. */
    @Override
    public final void onDoubleTap() {
        if (kind != 0)
            return;
        float factor = viewer.fitScale < 1 ? viewer.fitScale : 2;
        viewer.panMatrix.postScale(factor, factor, viewer.getWidth() / 2f, viewer.getHeight() / 2f);
        viewer.renderPages(true);
    }

    @Override
    public final void onRelease() {
        if (kind != 0)
            viewer.thumbPressed = false;
        viewer.uiHandler.post(viewer.updateTask);
    }

    @Override
    public final void onTap(float x, float y) {
    }

    @Override
    public final void onPress(float x, float y) {
    }

    /** Pinch zoom about the gesture focus, never smaller than the fit size. */
    @Override
    public final void onScaleChanged(ScaleGestureDetector detector) {
        if (kind != 0)
            return;
        float factor = detector.getScaleFactor();
        if (viewer.fitScale / factor > 1)
            factor = viewer.fitScale;
        viewer.panMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        viewer.renderPages(true);
    }
}
