/*
 * Draws one question's tile in the tracker as a rounded rectangle. onDraw fills it with the
 * attempted or unattempted colour, and when addMark is set it paints the bottom 30% green or red
 * by score and writes the time spent in seconds there. It then adds a focus border and draws the
 * label, falling back to the number when the text is empty. Only setAttempted and setIsFocused
 * call invalidate; after other setters the caller must invalidate for the change to show.
 */
package app.exam;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import app.db.ops.DialogHelper;

public final class NumberCircleView extends AppCompatTextView
{
	public int radius = 4;
	/**
	 * Used both as the focus stroke width and, halved, as the inset of the drawn rectangle.
	 */
	public int focusBorderSize = 6;
	public int focusColor = Color.parseColor("#F0F8FF");
	public int attemptColor = Color.parseColor("#F0F8FF");
	public int unattemptColor = Color.parseColor("#F5F5F5");
	public boolean addMark = false;
	public boolean isFocused = false;
	public boolean attempted = false;
	public float score;			// what score was earned
	public int number;
	public int timeSpent;			// how long
	public float markTextSize = 10;

	public Paint paint;
    public TextPaint textPaint;

	public final int correctColor = Color.parseColor("#388E3C");
	public final int wrongColor = Color.parseColor("#E64A19");

	public NumberCircleView(AppCompatActivity activity)
	{
		super(activity);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	public final void onDraw(Canvas canvas)
	{
		// Views smaller than 10 px in either direction draw nothing at all.
		if(getWidth() < 10 || getHeight() < 10)
		{
			return;
		}
		
		// The inset by half the border keeps the centred stroke inside the view. Integer division
		// gives 6 / 2 = 3, so a 60 px wide view draws from 3 to 57.
		RectF rect = new RectF(focusBorderSize/2, focusBorderSize/2,
                getWidth() - focusBorderSize/2, getHeight() - focusBorderSize/2);
		int aColor = attempted ? attemptColor : unattemptColor;
		int fColor = isFocused ? focusColor : DialogHelper.contrastColor(attempted ? attemptColor : unattemptColor);
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(aColor);
		canvas.drawRoundRect(rect, radius, radius, paint);
		
		if(addMark)
		{
			canvas.save();
			
			// The band starts 70% of the way down; for a 54 px rectangle it begins 37.8 px below
			// the top.
			float bottomThrd = rect.height() * 7/10;
			Path path = new Path();
			RectF fillRect = new RectF(rect.left, rect.top + bottomThrd, rect.right, rect.bottom);
			path.addRect(fillRect, Path.Direction.CCW);
			// Clipping to the band lets the full rounded rectangle be redrawn in the mark colour
			// while only the bottom strip, with its rounded corners, is coloured.
			canvas.clipPath(path);
			
			// A score of zero or below counts as wrong.
			int bevelColor = score > 0 ? correctColor : wrongColor;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(bevelColor);
			canvas.drawRoundRect(rect, radius, radius, paint);
			
			// The clip is removed before the border and the label are drawn over the whole tile.
			canvas.restore();

			int color = DialogHelper.contrastColor(bevelColor);
            String Qtext = timeSpent + "s";
			
			textPaint.setTextSize(markTextSize);
			textPaint.setColor(color);
            DialogHelper.drawText(canvas, Qtext, textPaint, fillRect, null);
		}
		
		if(isFocused)
		{
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(fColor);
			paint.setStrokeWidth(focusBorderSize);
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
		
		textPaint.setTypeface(this.getTypeface());
		// Focused text uses focusColor; otherwise it uses a contrast colour of the current fill.
		int textColor = isFocused ? focusColor : DialogHelper.contrastColor(attempted ? attemptColor : unattemptColor); 
		textPaint.setColor(textColor);
		textPaint.setTextSize(getTextSize());

	    // An empty text falls back to the question number.
	    String Qtext = getText().toString();
	    if(Qtext == null || Qtext.length() == 0)
	    {
	    	Qtext = number + "";
	    }

		DialogHelper.drawText(canvas, Qtext, textPaint, rect, null);
	}

    public int getAttemptColor()
	{
		return attemptColor;
	}

    public boolean getAttempted()
	{
		return attempted;
	}

    public int getFocusBorderSize()
	{
		return focusBorderSize;
	}

    public int getFocusColor()
	{
		return focusColor;
	}

    public boolean getIsFocused()
	{
		return isFocused;
	}

    public final float getMarkTextSize()
	{
		return markTextSize;
	}

    public int getNumber()
	{
		return number;
	}

    public int getRadius()
	{
		return radius;
	}

    public final float getScore()
	{
		return score;
	}

    public int getTimeSpent()
	{
		return timeSpent;
	}

    public int getUnattemptColor()
	{
		return unattemptColor;
	}

    public void setAddMark(boolean flag)
	{
		addMark = flag;
	}

    public void setAttemptColor(int cl)
	{
		attemptColor = cl;
	}

    public void setAttempted(boolean attempt)
	{
		this.attempted = attempt;
		invalidate();
	}

    public void setFocusBorderSize(int size)
	{
		this.focusBorderSize = size;
	}

    public void setFocusColor(int cl)
	{
		focusColor = cl;
	}

    public void setIsFocused(boolean focused)
	{
		isFocused = focused;
		invalidate();
	}

    public final void setMarkTextSize(float markTextSize)
	{
		// The argument is taken in dp and stored in pixels, so 10 at density 2 stores 20. The
		// field's default of 10 is used directly as pixels.
		this.markTextSize = markTextSize * getContext().getResources().getDisplayMetrics().density;
	}

    public void setNumber(int num)
	{
		this.number = num;
	}

    public void setRadius(int radius)
	{
		this.radius = radius;
	}

    public final void setScore(float score)
	{
		this.score = score;
	}

    public void setTimeSpent(int timeSpent)
	{
		this.timeSpent = timeSpent;
	}

    public void setUnattemptColor(int cl)
	{
		unattemptColor = cl;
	}
}
