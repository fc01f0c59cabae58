/*
 * Draws a label's text over a filled rounded rectangle with an optional stroked outline; colors,
 * outline width and corner radius come from the NiceView style attributes read in the constructor.
 * Each onDraw builds one rounded path inset by half the outline width, fills it, strokes it only
 * when an edge color and a positive width are set, then draws the text on top. The setters only
 * store values and do not trigger a redraw.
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

import androidx.appcompat.widget.AppCompatTextView;

/** Renders text with rounded corners and an outline. */
public class NiceRoundLabel extends AppCompatTextView {
	/** The fill color. */
	public int fillColor = Color.GREEN;

	/** The outline color */
	public int edgeColor = Color.DKGRAY;

	/** The outline width */
	public float outlineWidth = 0;

	/** The corner radius as a fraction of half the minimum of width and height. */
	public float relativeRadius = 1;

	/** Graphical elements used in painting. */
	public Paint paint;

	@Override
	public final void onDraw(Canvas canvas) {
		// Views under 4 px in either dimension draw nothing, not even the text.
		if (getWidth() >= 4 && getHeight() >= 4) {
			Path clipPath = new Path();
			float halfWidth = outlineWidth / 2;
			// Example: a 100x40 view with a 4 px outline gives min(96, 36) / 2 = 18, times
			// relativeRadius.
			float radius = relativeRadius * Math.min(getWidth() - halfWidth * 2, getHeight() - halfWidth * 2) / 2;
			// The rectangle spans halfWidth to size minus halfWidth, so a stroke centred on the
			// path stays inside the view; the same example gives (2, 2, 98, 38).
			clipPath.addRoundRect(new RectF(halfWidth, halfWidth, getWidth() - halfWidth * 2 + halfWidth, getHeight() - halfWidth * 2  + halfWidth), radius, radius, Path.Direction.CCW);
			clipPath.close();
			// paint interior:
			paint.setColor(fillColor);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(clipPath, paint);
			// paint outline:
			if (edgeColor != 0 && outlineWidth > 0) {
				paint.setColor(edgeColor);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(outlineWidth);
				canvas.drawPath(clipPath, paint);
			}
			// Calling super last keeps the text above the fill and outline.
			super.onDraw(canvas); // draw the text
		}
    }
    
	public NiceRoundLabel(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		TypedArray styleParams = getContext().obtainStyledAttributes(attributeSet, R.styleable.NiceView);
		try {
			fillColor = styleParams.getColor(R.styleable.NiceView_fillColor, fillColor);
			edgeColor = styleParams.getColor(R.styleable.NiceView_edgeColor, edgeColor);
			// getDimension returns the resolved size in pixels.
			outlineWidth = styleParams.getDimension(R.styleable.NiceView_outlineWidth, outlineWidth);
			relativeRadius = styleParams.getFloat(R.styleable.NiceView_relativeRadius, relativeRadius);
		} finally {
			styleParams.recycle();
		}
		paint = new Paint();
		paint.setColor(fillColor);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.BUTT);
	}

	/** The fill color. */
	public int getFillColor() {
		return fillColor;
    }

	public int getEdgeColor() {
		return edgeColor;
    }

	public float getOutlineWidth() {
		return outlineWidth;
    }

	public float getRelativeRadius() {
		return relativeRadius;
    }

	public void setFillColor(int value) {
		fillColor = value;
    }

	public void setEdgeColor(int value) {
		edgeColor = value;
    }

	/**
	 * Callers must invalidate after changing this for the new width to show.
	 */
	public void setOutlineWidth(float value) {
		outlineWidth = value;
    }

	public void setRelativeRadius(float value) {
		relativeRadius = value;
    }
}
