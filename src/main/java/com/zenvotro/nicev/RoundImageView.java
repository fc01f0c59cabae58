/*
 * Clips the image to the oval inscribed in the view bounds, a circle when the view is square, by
 * building a full 360-degree arc path on each draw.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundImageView extends AppCompatImageView
{
    public RoundImageView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        Path path = new Path();
        int originalWidth = getWidth();
        int originalHeight = getHeight();
        RectF rectF = new RectF(0, 0, originalWidth, originalHeight);
        path.addArc(rectF, 0, 360);
        // The clip has to come before super.onDraw so the image is drawn inside the oval.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
