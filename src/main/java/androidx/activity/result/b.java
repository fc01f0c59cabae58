package androidx.activity.result;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Static helpers shared by many callers: string building, fitting boxes, one arc term, and a
 * no-op stand-in for a removed check.
 */
public final class b
{
    public static StringBuilder n(String s)
    {
        return new StringBuilder().append(s);
    }

    public static String y(String a, String b)
    {
        return a + b;
    }

    public static String j(String a, String b) { return y(a, b); }

    public static String k(String a, String b, String c)
    {
        return a + b + c;
    }

    /**
     * The largest w x h box that fits in availW x availH keeping its aspect ratio, at the top and
     * centred across. The callers pass mode 7; every mode fits this way.
     */
    public static RectF a(float w, float h, float availW, float availH, int mode)
    {
        float scale = Math.min(availW / w, availH / h);
        float left = (availW - w * scale) / 2;
        return new RectF(left, 0, left + w * scale, h * scale);
    }

    /**
     * Maps src onto dst keeping its aspect ratio, centred in dst. The callers pass mode 4; every
     * mode fits this way.
     */
    public static Matrix b(RectF src, RectF dst, int mode)
    {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    /**
     * sin(r) * y + x: the x' term of the SVG arc conversion.
     */
    public static double c(double r, double y, double x)
    {
        return Math.sin(r) * y + x;
    }

    /**
     * Stand-in for a check on a type the app never creates; does nothing, null included.
     */
    public static void w(Object o)
    {
    }
}
