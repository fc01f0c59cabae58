/*
 * Draws a circular progress gauge as a text view: a filled disc, a full ring in emptyColor, an arc
 * in indicatorColor starting at 12 o'clock, then centred text. Colours, thickness and level come
 * from the shared RoundButton styleable, with defaults set first. Every setter calls invalidate(),
 * so changes appear on the next frame. Geometry uses the measured size, centring the largest
 * circle that fits.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class RoundIndicator extends AppCompatTextView {
    /**
     * Ring stroke width as a fraction of the circle radius.
     */
    public float indicatorThickness;
    public Paint paint;
    public TextPaint textPaint;
    /**
     * Share of a full turn that the indicator covers, e.g. 0.4 sweeps 144 degrees. It is not
     * clamped here.
     */
    public float completionLevel;
    public int emptyColor;
    public int fillColor;
    public int indicatorColor;

    public RoundIndicator(Context context, @Nullable AttributeSet attributeSet)
    {
        super(context, attributeSet);
        fillColor = Color.YELLOW;
        indicatorColor = Color.GREEN;
        emptyColor = Color.DKGRAY;
        indicatorThickness = 0.2f;
        completionLevel = 0.4f;
        // Reads its attributes from the RoundButton styleable, which also holds the indicator
        // attributes.
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.RoundButton);
        try
        {
            fillColor = typedArray.getColor(R.styleable.RoundButton_btnFillColor, fillColor);
            indicatorColor = typedArray.getColor(R.styleable.RoundButton_indicatorColor, indicatorColor);
            emptyColor = typedArray.getColor(R.styleable.RoundButton_emptyColor, emptyColor);
            indicatorThickness = typedArray.getFloat(R.styleable.RoundButton_indicatorThickness, indicatorThickness);
            completionLevel = typedArray.getFloat(R.styleable.RoundButton_completionLevel, completionLevel);
        } finally {
            typedArray.recycle();
        }
        paint = new Paint();
        // onDraw resets colour, style and stroke width, so these mainly set the join and cap.
        paint.setColor(fillColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.BUTT);
        textPaint = new TextPaint();
        textPaint.setTypeface(getTypeface());
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float measuredWidth = getMeasuredWidth();
        float measuredHeight = getMeasuredHeight();
        float centerX = (measuredWidth /2);
        float centerY = (measuredHeight /2);
        float smallDimension = Math.min(measuredWidth, measuredHeight);
        float radius = smallDimension /2;
        // Example: 100x60 gives radius 30 and stroke 6, so the ring radius is 27 and the stroke's
        // outer edge meets the disc edge at 30.
        float strokeWidth = radius * indicatorThickness;
        // the ring is drawn centred on the stroke, inside the outer circle
        float ringRadius = radius - strokeWidth /2;
        RectF rectF1 = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        RectF rectF2 = new RectF(centerX - ringRadius, centerY - ringRadius, centerX + ringRadius, centerY + ringRadius);
        this.paint.setColor(fillColor);
        this.paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, radius, paint);

        //indicator
        this.paint.setColor(emptyColor);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(strokeWidth);
        // A start angle of -90 is the top. This full ring is the track drawn under the progress
        // arc.
        canvas.drawArc(rectF2, -90, 360, false, paint);
        float sweepAngle = 360 * completionLevel;
        this.paint.setColor(indicatorColor);
        // The arc is drawn on top of the track with the same stroke width, covering sweepAngle
        // clockwise.
        canvas.drawArc(rectF2, -90, sweepAngle, false, paint);
        String text = getText().toString();
        // With no text, only the disc and ring are drawn.
        if (text == null || text.length() == 0) return;
        textPaint.setTypeface(getTypeface());
        textPaint.setTextSize(getTextSize());
        textPaint.setColor(getCurrentTextColor());
        // Text wraps to the full measured width and is always centred horizontally.
        int textLayoutWidth = getMeasuredWidth();
        Layout.Alignment textLayoutAlignment = Layout.Alignment.ALIGN_CENTER;
        Layout textLayout;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int end = text.length();
            textLayout = StaticLayout.Builder.obtain(text, 0, end, textPaint, textLayoutWidth)
                    .setAlignment(textLayoutAlignment)
                    .build();
        } else {
            textLayout = new StaticLayout(text, textPaint, textLayoutWidth, textLayoutAlignment, 1, 0, false);
        }
        int textHeight = textLayout.getHeight();
        // Vertical centring as in a plain text view; text taller than the view gives a negative
        // offset.
        int relativeHeight = (getMeasuredHeight() - textHeight) / 2;
        canvas.save();
        canvas.translate(0, relativeHeight);
        textLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // It is final and only delegates, so subclasses cannot change the measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public float getCompletionLevel() {
        return completionLevel;
    }

    public int getEmptyColor() {
        return emptyColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public float getIndicatorThickness() {
        return indicatorThickness;
    }

    /**
     * Redraws at once; values are used as given, with no range check.
     */
    public void setCompletionLevel(float completionLevel) {
        this.completionLevel = completionLevel;
        invalidate();
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorThickness(float indicatorThickness) {
        this.indicatorThickness = indicatorThickness;
        invalidate();
    }
}
