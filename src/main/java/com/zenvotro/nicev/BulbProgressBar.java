/*
 * Paints a progress bar behind the view's text: a grey rectangle over the whole view, then a
 * coloured one over the fraction completionLevel of the width, then the text on top. Callers
 * change the fill through setCompletionLevel, which asks for a redraw.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A flat bar filled from the left to completionLevel (0 to 1), with the view's text drawn over it.
 */
public class BulbProgressBar extends AppCompatTextView {
    public float completionLevel = 1;
    public int emptyColor = Color.LTGRAY;
    public int fillColor = Color.parseColor("#4CAF50");
    public Paint paint;

    public BulbProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        paint.setColor(emptyColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(fillColor);
        // The fill is the width times completionLevel: 0.25 on a view 200 pixels wide fills pixels
        // 0 to 50.
        canvas.drawRect(0, 0, getWidth() * completionLevel, getHeight(), paint);
        // Called last so the text is painted over both rectangles.
        super.onDraw(canvas);
    }

    public void setCompletionLevel(float completionLevel) {
        this.completionLevel = completionLevel;
        invalidate();
    }
}
