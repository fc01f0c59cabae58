/*
 * Holds four CornerTreatment values, one per corner, plus a shared zero-size AbsoluteCornerSize
 * constant.
 */
package ui.button;

import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerTreatment;

public final class ShapeCorners {
    public static final AbsoluteCornerSize ZERO = new AbsoluteCornerSize(0.0f);
    
    public final CornerTreatment bottomLeft;
    public final CornerTreatment bottomRight;
    public final CornerTreatment topLeft;
    public final CornerTreatment topRight;
    
    /**
     * The parameter order is topLeft, bottomRight, topRight, bottomLeft, which differs from the
     * field order, so callers must pass arguments in this sequence.
     */
    public ShapeCorners(CornerTreatment topLeft, CornerTreatment bottomRight, CornerTreatment topRight, CornerTreatment bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
    }
}
