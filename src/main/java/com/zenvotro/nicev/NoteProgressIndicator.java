package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.activity.result.BoxFit;
import androidx.appcompat.widget.AppCompatImageView;

import app.imageloader.PathParser;

/** Shows a notification indicator with a drawing or icons and a progress bar. */
public class NoteProgressIndicator extends AppCompatImageView {
	/** The icon drawn inside the indicator. */
	public Bitmap icon = null;

	/** The completion level, from 0 through 1. */
	public float completionLevel = 0;

	/** The outline width */
	public float outlineWidth = 4;

	/** The outline color */
	public int edgeColor = 0xffcccccc;

	/** The indicator color */
	public int indicatorColor = Color.GREEN;

	/** Graphical element to use for rendering. */
	public Paint paint;
	
	public float getCompletionLevel() { return completionLevel; }
    public void setCompletionLevel(float value) { completionLevel = value; }

	public Bitmap getIcon() { return icon; }
    public void setIcon(Bitmap value) { icon = value; }

	public int getEdgeColor() { return edgeColor; }
    public void setEdgeColor(int value) { edgeColor = value; }

	public int getIndicatorColor() { return indicatorColor; }
    public void setIndicatorColor(int value) { indicatorColor = value; }

	public float getOutlineWidth() { return outlineWidth; }
    public void setOutlineWidth(float value) { outlineWidth = value; }

	/** The vector containing an 'OK' symbol. */
	public Path checkPath;
	
	/** The bounds of the 'OK' symbol. */
	public RectF iconBounds;

	/** Draws the frame, the progress bar, the 'OK' symbol and the icon. */
	@Override
	public final void onDraw(Canvas canvas) {
		// Everything is sized from computeUnitSize, a quarter of the smaller view side. Integer
		// division truncates it, so 102 px gives 25.
		RectF bounds = computeInnerBounds();
		// draw the frame:
		paint.setColor(edgeColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(outlineWidth);
		canvas.drawRect(bounds, paint);
		// draw the progress bar:
		paint.setColor(indicatorColor);
		paint.setStyle(Paint.Style.FILL);
		float inset = computeUnitSize() / 2;
		// The level is capped at 1 but not floored at 0. The bar sits in the bottom inset of the
		// inner bounds. For a 200x100 view the unit is 25, so at level 0.5 the bar spans x
		// 12.5..100 and y 75..87.5.
		float x3 = inset + Math.min(1, completionLevel) * bounds.width(), y3 = bounds.bottom;
		float y1 = bounds.bottom - inset, x1 = bounds.left;
		canvas.drawRect(new RectF(x1,y1,x3,y3), paint);
		// draw the 'OK' symbol:
		if (completionLevel >= 1) {
			// save and restore undo the concat below, so the icon is drawn untransformed.
			canvas.save();
			float size = computeUnitSize();
			float left = getWidth() - size, top = 0, right = getWidth(), bottom = size;
			RectF rect = new RectF(left,top,right,bottom);
			Matrix pathMatrix = BoxFit.fitMatrix(iconBounds, rect, 4);
			canvas.concat(pathMatrix);
			canvas.drawPath(checkPath, paint);
			canvas.restore();
		}
		if (icon != null) {
			float size = computeUnitSize();
			bounds = computeInnerBounds();
			size /= 2;
			// The icon is a square centred above the bar. With 175x75 inner bounds and a 12.5 half
			// unit, it is 50 wide at (75, 18.75).
			float innerHeight = bounds.height() - size, innerWidth = bounds.width();
			float width = Math.min(innerWidth, innerHeight - size);
			x1 = bounds.left + (innerWidth - width) / 2;
			y1 = bounds.top + (innerHeight - width) / 2;
			canvas.drawBitmap(icon, null, new RectF(x1, y1, x1 + width, y1 + width), paint);
		}
    }

	/** Returns this view's inner bounds, that is, the coordinates of the bounds where progress indicator and icon are painted. */
	public final RectF computeInnerBounds() {
		float inset = computeUnitSize() / 2;
		float x1 = inset, y1 = inset, y2 = getHeight() - inset, x2 = getWidth() - inset;
		return new RectF(x1,y1,x2,y2);
	}

	/** Returns a size value that is used in calculations to the sizes of the indicator's various elements. */
	public final float computeUnitSize() { return Math.min(getWidth(), getHeight()) / 4; }

	public NoteProgressIndicator(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		TypedArray styleParams = getContext().obtainStyledAttributes(attributeSet, R.styleable.NiceView);
		try {
			completionLevel = styleParams.getFloat(R.styleable.NiceView_completionLevel, completionLevel);
			outlineWidth = styleParams.getDimension(R.styleable.NiceView_outlineWidth, outlineWidth);
			edgeColor = styleParams.getColor(R.styleable.NiceView_edgeColor, edgeColor);
			indicatorColor = styleParams.getColor(R.styleable.NiceView_indicatorColor, indicatorColor);
		} finally {
			styleParams.recycle();
		}
		paint = new Paint(); paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		checkPath = new PathParser("M12,2C6.48,2 2,6.48 2,12s4.48,10 10,10 10,-4.48 10,-10S17.52,2 12,2zM10,17l-5,-5 1.41,-1.41L10,14.17l7.59,-7.59L19,8l-9,9z").toPath();
		iconBounds = new RectF();
		// The symbol's exact bounds are computed once and serve as the source rectangle when
		// mapping it into the corner square.
		checkPath.computeBounds(iconBounds, true);
	}
}
