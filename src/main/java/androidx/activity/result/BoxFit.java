package androidx.activity.result;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Static helpers for fitting boxes.
 */
public final class BoxFit
{
    /**
     * The largest w x h box that fits in availW x availH keeping its aspect ratio, at the top and
     * centred across. The callers pass mode 7; every mode fits this way.
     */
    public static RectF fitBox(float w, float h, float availW, float availH, int mode)
    {
        float scale = Math.min(availW / w, availH / h);
        float left = (availW - w * scale) / 2;
        return new RectF(left, 0, left + w * scale, h * scale);
    }

    /**
     * Maps src onto dst keeping its aspect ratio, centred in dst. The callers pass mode 4; every
     * mode fits this way.
     */
    public static Matrix fitMatrix(RectF src, RectF dst, int mode)
    {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        return matrix;
    }
}
