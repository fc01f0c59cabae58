/*
 * Gives a RelativeLayout a rounded-rectangle background with an optional outline, drawn behind its
 * children. Unlike the linear variant, the radius and outline defaults are scaled by screen
 * density, so the 10 default acts as 10 dp. Drawing is enabled explicitly so onDraw runs, and each
 * setter redraws.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundRelativeLayout extends RelativeLayout
{
    public Paint paint;
    public int fillColor = Color.TRANSPARENT;
    public int edgeColor = Color.DKGRAY;
    public float edgeRadius = 10.0f;
    public float outlineWidth = 0;

    public RoundRelativeLayout(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.RoundButton);
        // The density factor converts the dp-style defaults to pixels, e.g. density 2 turns a
        // radius of 10 into 20 px; the zero outline default stays zero.
        float densityDpi = getContext().getResources().getDisplayMetrics().density;
        try
        {
            edgeColor = typedArray.getColor(R.styleable.RoundButton_btnEdgeColor, edgeColor);
            fillColor = typedArray.getColor(R.styleable.RoundButton_btnFillColor, fillColor);
            // Attribute values come back already in pixels; only the fallback is multiplied.
            edgeRadius = typedArray.getDimension(R.styleable.RoundButton_btnRadius, densityDpi *edgeRadius);
            outlineWidth = typedArray.getDimension(R.styleable.RoundButton_btnOutlineWidth, densityDpi *outlineWidth);
        } finally {
            typedArray.recycle();
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        // Without this, the layout would skip onDraw and the rounded background would not appear.
        setWillNotDraw(false);
    }
  
    public int getEdgeColor() {
        return edgeColor;
    }

    public float getEdgeRadius() {
        return edgeRadius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Path path = new Path();
        // Half-stroke inset: with a 6 px outline the path spans (3, 3, w-3, h-3), so the stroke
        // ends at the view edges.
        float reversedHalfStroke = -0.5f*outlineWidth;
        float width = getWidth() + reversedHalfStroke;
        float height = getHeight() + reversedHalfStroke;
        RectF rectF = new RectF(-reversedHalfStroke, -reversedHalfStroke, width, height);
        path.addRoundRect(rectF, edgeRadius, edgeRadius, Path.Direction.CCW);
        path.close();
        // A fill of 0, transparent, skips the fill.
        if (fillColor != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            canvas.drawPath(path, paint);
        }
        // The outline is drawn only when its width is positive and the edge colour is non-zero.
        if (outlineWidth > 0 && edgeColor != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(edgeColor);
            paint.setStrokeWidth(outlineWidth);
            canvas.drawPath(path, paint);
        }
        // The superclass draws after the background so the background stays underneath.
        super.onDraw(canvas);
    }

    public void setEdgeColor(int i) {
        edgeColor = i;
        invalidate();
    }

    public void setFillColor(int i) {
        fillColor = i;
        invalidate();
    }

    public void setOutlineWidth(float f) {
        outlineWidth = f;
        invalidate();
    }

    /**
     * This sets the absolute corner radius in pixels.
     */
    public void setEdgeRadius(float f) {
        // Values passed here are not density-scaled, unlike the constructor default.
        edgeRadius = f;
        invalidate();
    }
}
