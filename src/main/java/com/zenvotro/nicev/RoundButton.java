/*
 * Draws a clickable text view as a rounded rectangle with an optional outline, an optional square
 * bitmap icon and vertically centred text. The constructor reads styled attributes and prepares
 * the paints. Any icon resource is loaded, and tinted if a tint is set, at that point only. On
 * each draw, the background bounds come from getBackBound; the fill is darkened while pressed,
 * then the outline, icon and text are drawn in that order. onTouchEvent keeps the pressed flag in
 * step with touches. The setters only assign fields, so callers must request a redraw themselves.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import app.db.ops.DialogHelper;

public class RoundButton extends AppCompatTextView
{
    public int fillColor;
    /**
     * Icon edge length as a fraction of the shorter side of the background bounds; 0.6 unless the
     * attribute overrides it.
     */
    public float iconRelativeSize;
    /**
     * Corner radius as a fraction of half the shorter side, so 1.0 gives fully rounded ends.
     */
    public float radiusRelativeSize;
    public Bitmap icon = null;
    public Paint paint;
    public TextPaint textPaint;
    /**
     * Outline stroke in pixels; it also insets the background by half its width, and a value of 0
     * or less skips the outline.
     */
    public int outlineWidth = 2;
    public boolean pressed = false;
    public boolean modifyEdgeColor = true;
    /**
     * Compared exactly with Gravity.CENTER and Gravity.RIGHT; any other value puts the icon at the
     * left.
     */
    public int iconGravity;
    /**
     * Zero means no tint. The tint is applied to the attribute icon only during construction.
     */
    public int iconTintColor = 0;


    public RoundButton(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        iconRelativeSize = 0.6f;
        fillColor = Color.GREEN;
        radiusRelativeSize = 1.0f;
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.RoundButton);
        try
        {
            // The tint is read before the icon so the bitmap can be tinted right after loading.
            iconTintColor = typedArray.getColor(R.styleable.RoundButton_btnIconTintColor, iconTintColor);
            if (typedArray.hasValue(R.styleable.RoundButton_btnIcon))
            {
                int resId = typedArray.getResourceId(R.styleable.RoundButton_btnIcon, 0);
                if (resId != 0)
                {
                    icon = DialogHelper.loadBitmap(getContext(), resId);
                    if (iconTintColor != 0)
                        icon = DialogHelper.tintBitmap(icon, iconTintColor);
                }
            }
            iconGravity = typedArray.getInteger(R.styleable.RoundButton_btnIconGravity, iconGravity);
            iconRelativeSize = typedArray.getFloat(R.styleable.RoundButton_btnRelativeIconSize, iconRelativeSize);
            fillColor = typedArray.getColor(R.styleable.RoundButton_btnFillColor, fillColor);
            // The radius default here is the literal 1.0, not the field value.
            radiusRelativeSize = typedArray.getFloat(R.styleable.RoundButton_btnRelativeRadiusSize, 1.0f);
            // getDimension returns pixels, which are truncated to int here.
            outlineWidth = (int) typedArray.getDimension(R.styleable.RoundButton_btnOutlineWidth, outlineWidth);
        } finally
        {
            typedArray.recycle();
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // Being clickable lets super.onTouchEvent run click handling for the touches forwarded to
        // it.
        setClickable(true);
    }

    /**
     * Scales each RGB channel by 0.6 and keeps alpha, e.g. (200, 100, 50) becomes (120, 60, 30);
     * the factor is below 1, so the 255 caps never apply.
     */
    private int getKeyDownColor()
    {
        int originColor = fillColor;
        float factor = 0.6f;
        int alpha = Color.alpha(originColor);
        int red = Math.round(Color.red(originColor)*factor);
        int green = Math.round(Color.green(originColor)*factor);
        int blue = Math.round(Color.blue(originColor)*factor);
        return Color.argb(alpha, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        // Views under 4 px in either direction draw nothing, not even text.
        if (getWidth() >= 4 && getHeight() >= 4)
        {
            int originalWidth = getWidth();
            int originalHeight = getHeight();
            RectF rectF = getBackBound();
            float smallDimension = Math.min(rectF.width(), rectF.height());
            // Example: a 200x80 view with outline 2 gives bounds of 198x78, so with relative size
            // 1.0 the radius is 39.
            float radius = smallDimension * radiusRelativeSize / 2;
            paint.setColor(pressed ? getKeyDownColor() : fillColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(rectF, radius, radius, paint);
            if (outlineWidth > 0) {
                paint.setColor(getEdgeColor());
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(outlineWidth);
                canvas.drawRoundRect(rectF, radius, radius, paint);
            }
            // Icon placement for the 200x80 view, outline 2, size 0.6: side = 78*0.6 = 46.8, top =
            // (80-46.8)/2 = 16.6; left gives x = 16.6, RIGHT gives 198-46.8-16.6+1 = 135.6, and
            // CENTER gives (200-46.8)/2 = 76.6.
            if (icon != null) {
                float destWidth = originalWidth;
                float destHeight = originalHeight;
                RectF backgroundRect = getBackBound();
                float relativeIconWidth = Math.min(backgroundRect.width(), backgroundRect.height());
                float sampleSize = relativeIconWidth *iconRelativeSize;
                // The variable is reused as the top offset and the side margin, so the icon sits
                // as far from the side as from the top.
                relativeIconWidth = (destHeight - sampleSize) /2;
                float destX;
                if(iconGravity == Gravity.CENTER)
                    destX = (destWidth - sampleSize) /2;
                else if(iconGravity == Gravity.RIGHT)
                    destX = backgroundRect.width() - sampleSize - relativeIconWidth + backgroundRect.left;
                else
                    destX = relativeIconWidth;
                RectF sampleRect = new RectF(destX, relativeIconWidth, destX + sampleSize, relativeIconWidth + sampleSize);
                canvas.drawBitmap(icon, null, sampleRect, paint);
            }
            String displayText = getText().toString();
            // With empty text, the background and icon are still drawn before returning.
            if (displayText == null || displayText.length() == 0) return;
            textPaint.setTypeface(getTypeface());
            textPaint.setTextSize(getTextSize());
            textPaint.setColor(getCurrentTextColor());
            int textWidth = getWidth();
            Layout.Alignment textLayoutAlignment = Layout.Alignment.ALIGN_CENTER;
            // Gravity is matched exactly, so combined values such as LEFT with vertical flags fall
            // through to centred text.
            if (getGravity() == Gravity.LEFT)
                textLayoutAlignment = Layout.Alignment.ALIGN_NORMAL;
            else if (getGravity() == Gravity.RIGHT)
                textLayoutAlignment = Layout.Alignment.ALIGN_OPPOSITE;
            Layout textLayout;
            // StaticLayout.Builder needs API 23. Older devices use the constructor with spacing
            // multiplier 1, extra 0 and no font padding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                textLayout = StaticLayout.Builder.obtain(displayText, 0, displayText.length(), textPaint, textWidth)
                        .setAlignment(textLayoutAlignment)
                        .build();
            else
                textLayout = new StaticLayout(displayText, textPaint, textWidth, textLayoutAlignment, 1, 0, false);
            int textHeight = textLayout.getHeight();
            // Centres the layout vertically, e.g. height 80 and text height 20 give a 30 px shift;
            // taller text gives a negative shift.
            int relativeHeight = (originalHeight - textHeight) / 2;
            // Save and restore keep the translation from affecting later drawing on the shared
            // canvas.
            canvas.save();
            canvas.translate(0, relativeHeight);
            textLayout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Insets by half the stroke, because a stroke is centred on the path and would otherwise be
     * cut at the view edges.
     */
    private RectF getBackBound()
    {
        float originalWidth = getWidth();
        float originalHeight = getHeight();
        float relativeStrokeWidth = 0.5f*outlineWidth;
        return new RectF(relativeStrokeWidth, relativeStrokeWidth, originalWidth - relativeStrokeWidth, originalHeight - relativeStrokeWidth);
    }

    /**
     * Uses luma weights on the fill colour. Bright fills get a dark grey edge and darker fills a
     * light grey one; Color.GREEN gives 0.587, which is not above 0.6, so LTGRAY.
     */
    private int getEdgeColor()
    {
        if (!modifyEdgeColor)
            return fillColor;
        //YUV
        int red = Color.red(fillColor);
        int green = Color.green(fillColor);
        int blue = Color.blue(fillColor);
        double lum = red * 0.299 + green * 0.587 + blue * 0.114;
        lum = lum / 255;
        if (lum > 0.6)
            return Color.DKGRAY;
        return Color.LTGRAY;
    }

    public int getFillColor()
    {
        return fillColor;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public int getIconGravity() {
        return iconGravity;
    }

    public float getIconRelativeSize() {
        return iconRelativeSize;
    }

    public int getIconTintColor() {
        return iconTintColor;
    }

    public float getRadiusRelativeSize() {
        return radiusRelativeSize;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent)
    {
        // A disabled button consumes the event without changing the pressed state or clicking.
        if (!isEnabled())
            return true;
        int action = motionEvent.getActionMasked();
        // The old state is kept so that only an actual change triggers a redraw.
        boolean actionDown = pressed;
        if (action == MotionEvent.ACTION_DOWN)
            pressed = true;
        else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
            pressed = false;
        if (actionDown != pressed)
            invalidate();
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Like the other setters, it does not call invalidate().
     */
    public void setFillColor(int i)
    {
        fillColor = i;
    }

    public void setIcon(Bitmap bitmap) {
        icon = bitmap;
    }

    public void setIconGravity(int i) {
        iconGravity = i;
    }

    public void setIconRelativeSize(float f) {
        iconRelativeSize = f;
    }

    public void setIconTintColor(int i) {
        iconTintColor = i;
    }

    public void setModifyEdgeColor(boolean flag) {
        modifyEdgeColor = flag;
    }

    public void setRadiusRelativeSize(float f) {
        radiusRelativeSize = f;
    }



}
