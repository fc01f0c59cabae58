package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.widget.RelativeLayout;

import listeners.FocusChangeHandler;

/**
 * WrappedInputBox class is used to create a view that wraps around any
 * of the form view, such as an EditText, NumberPicker, DatePicker, etc, to enclose them
 * in a material design style layout.
 */
public class WrappedInputBox extends RelativeLayout {

    public String feedbackText = "", text = "";
    public int unfocusColor = Color.DKGRAY, focusColor = Color.parseColor("#303F9F"), errorColor = Color.RED;
    public boolean focused = false, inputError = false,addOutline=true,addFeedback=true;
    public float outlineWidth = 1f;
    public float relativeRadius = 0.25f;
    public float textSize = 14;

    public RectF boxRect, inputRect,labelRect,feedbackRect;

    public Size textBounds = new Size(0, 0);
    public Paint paint;

    public TextPaint textPaint;


    /**
     * Runs once from each constructor; running it again would scale textSize and outlineWidth a
     * second time.
     */
    public final void initView() {
        // Converts the sp value to pixels. For example, 14 sp at scaledDensity 2 gives 28 px.
        textSize = textSize * Resources.getSystem().getDisplayMetrics().scaledDensity;
        float density = Resources.getSystem().getDisplayMetrics().density;
        paint = new Paint();
        paint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);        
        // Must follow setTextSize, because textBounds is measured with textPaint's current size.
        measureText();
        // For example, an outline width of 1 at density 3 becomes 3 px.
        outlineWidth = outlineWidth * density;
        paint.setStrokeWidth(outlineWidth);

        View box = getInputBox();
        // Width and height are still 0 here, so these rects are placeholders until onSizeChanged
        // recomputes them.
        updateLayoutRects();
        if (box != null) {
            box.setOnFocusChangeListener(new FocusChangeHandler(0, this));
        }
        // A ViewGroup skips onDraw unless this flag is cleared, so the outline and texts would
        // never appear.
        setWillNotDraw(false);
    }

    public final void updateLayoutRects() {
        int width = getWidth(), height = getHeight();

        float unit = getUnitSize(), radius = getRadius();

        // With height 200 and feedback on, unit is 25. The box then spans y 25 to 149, the label
        // band 0 to 50 straddles its top edge, and the feedback band is 150 to 200.
        boxRect = new RectF(1 + outlineWidth, unit,width - 1 - outlineWidth,unit + 5*unit - 1);
        // Starts the label past the rounded top-left corner, plus 12 px, so the outline gap never
        // cuts into the arc.
        labelRect =  new RectF(Math.max(unit,radius+outlineWidth) + 12,0,width, 2*unit);
        feedbackRect = new RectF(outlineWidth,height-2*unit,width,height);

        // The input box is centred vertically inside the outline box.
        View box = getInputBox();
        if (box == null) {
            inputRect = new RectF();
        } else {
            float top = (boxRect.height() - box.getMeasuredHeight()) / 2 + boxRect.top;
            // The right edge works out to width - unit, so the child gets a unit of margin on each
            // side.
            inputRect = new RectF(unit, top, width - 2*unit + unit, box.getMeasuredHeight() + top);
        }
    }

    /*
    * Draws the outline of the wrapper layout as a path, also draws the label and feedback text.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int minSize = 4;
        int width = getWidth(), height = getHeight();
        // Skips drawing while the view is smaller than 4 px on either side, since the rects would
        // be degenerate.
        if (width < minSize || height < minSize) return;

        // Positions the child on the first real draw, once the size is known, and again after a
        // child is added or feedback toggled; layoutApplied stops this repeating every frame.
        if(!layoutApplied){
            applyInputLayout();
            layoutApplied = true;
        }
        // The error colour wins over focus, and focus wins over the idle colour.
        int color = inputError ? errorColor : (focused ? focusColor : unfocusColor);
        paint.setColor(color);
        if (addOutline) {
            paint.setStyle(Paint.Style.STROKE);
            RectF box = boxRect;
            Path outline = new Path();
            float radius = getRadius();
            float textWidth = textBounds.getWidth();
            // Without a label the outline is a closed rounded rectangle. Otherwise the top edge is
            // left open behind the label.
            if(text == null || text.length()==0){
                outline.addRoundRect(box,radius,radius, Path.Direction.CW);
            } else {
                // One diameter-sized square is moved to each corner in turn, so the arcs go
                // clockwise from top-left: 180, 270, 0 and 90 degrees.
                float diameter = radius*2;
                float x =box.left, y = box.top, dx=2,dy=10;
                outline.moveTo(x, y + box.height() - radius);
                outline.lineTo(x, y + radius);
                RectF rect = new RectF(x,y,x+diameter,y+diameter);
                outline.arcTo(rect,180,90);
                // The gap starts 10 px before the label. The max keeps it from reaching back into
                // the top-left arc.
                outline.lineTo(Math.max(x + radius,labelRect.left - dy), y);
                // moveTo lifts the pen across the label. The gap ends 2 px past the measured
                // width, which already includes 16 px of padding, and is clamped before the right
                // corner.
                outline.moveTo(Math.min(box.right - radius,labelRect.left + textWidth + dx), y);
                outline.lineTo(box.right - radius, y);
                float rectWidth = rect.width();
                rect.left = box.right - diameter;
                rect.right = rect.left + rectWidth;
                outline.arcTo(rect,270,90);
                outline.lineTo(box.right, box.bottom - radius);
                float rectHeight = rect.height();
                rect.top = box.bottom - diameter;
                rect.bottom = rect.top + rectHeight;
                outline.arcTo(rect,0,90);
                outline.lineTo( x + radius, box.bottom);
                rectWidth = rect.width();
                rect.left = x;
                rect.right = rect.left + rectWidth;
                outline.arcTo(rect,90,90);
            }
            canvas.drawPath(outline, paint);
        }
        // An empty label still measures 16 wide because of the padding, but drawText ignores empty
        // strings.
        if (textBounds.getWidth() > 0) {
            drawText(canvas,color,labelRect,text,1f);
        }
        if(addFeedback && feedbackText != null && feedbackText.length()>0){
            drawText(canvas,color,feedbackRect,feedbackText,0.8f);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every rect depends on width and height, so a resize must recompute them and reposition
        // the child.
        applyInputLayout();
        invalidate();
    }

    public WrappedInputBox(Context context) {
        super(context);
        initView();
    }

    @Override
    public final void onViewAdded(View child) {
        // Only child 0 is treated as the input, so adding a view re-attaches the focus listener to
        // whichever child is currently first.
        super.onViewAdded(child);
        View box = getInputBox();
        updateLayoutRects();
        if (box != null) {
            box.setOnFocusChangeListener(new FocusChangeHandler(0, this));
        }
        // The next draw places the child, even when an earlier draw placed one already.
        layoutApplied = false;
        invalidate();
    }

    /*
    * Initializes the wrapper layout fom its attributes.
     */

    public WrappedInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before initView, so the density scaling in initView applies to the
        // values read here; the outline width comes in pixels and is taken back to dp first.
        TypedArray style = getContext().obtainStyledAttributes(attrs, R.styleable.WrappedInputBox);
        try {
            if (style.hasValue(R.styleable.WrappedInputBox_feedbackText)) {
                feedbackText = style.getString(R.styleable.WrappedInputBox_feedbackText);
            }
            unfocusColor = style.getColor(R.styleable.WrappedInputBox_unfocusColor, unfocusColor);
            focusColor = style.getColor(R.styleable.WrappedInputBox_focusColor, focusColor);
            errorColor = style.getColor(R.styleable.WrappedInputBox_errorColor, errorColor);
            relativeRadius = style.getFloat(R.styleable.WrappedInputBox_relativeRadius, relativeRadius);
            addOutline = style.getBoolean(R.styleable.WrappedInputBox_addOutline,addOutline);
            addFeedback = style.getBoolean(R.styleable.WrappedInputBox_addFeedback,addFeedback);
            float density = Resources.getSystem().getDisplayMetrics().density;
            outlineWidth = style.getDimension(R.styleable.WrappedInputBox_outlineWidth, outlineWidth * density) / density;
        } finally {
            style.recycle();
        }

        // android:text is read with a one-entry attribute array, so index 0 is that attribute.
        style = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        try {
            CharSequence value = style.getText(0);
            if (value != null) this.text = value.toString();
        } finally {
            style.recycle();
        }
        initView();
    }

    public final void measureText() {
        if (text == null) {
            textBounds = new Size(0, 0);
        } else {
            Rect rect = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), rect);
            // The extra 16 px pads the label width used for the outline gap.
            textBounds = new Size(rect.width() + 16, rect.height());
        }
    }

    public final void drawText(Canvas canvas,int color,RectF rect,String value,float textScale){
        if(value != null && value.length() != 0) {
            // textSize is reapplied on every call because the shared paint is scaled to 0.8 for
            // feedback text.
            textPaint.setTextSize(getTextSize() * textScale);
            textPaint.setColor(color);
            int textWidth = (int)rect.width();
            StaticLayout layout;
            // StaticLayout.Builder needs API 23; older devices use the constructor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StaticLayout.Builder builder = StaticLayout.Builder.obtain(value, 0, value.length(), textPaint, textWidth);
                layout = builder.setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
            } else
            {
                layout = new StaticLayout(value, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            }

            // Wraps the text to the rect width and centres the wrapped block vertically within the
            // rect.
            int y = (int)(rect.top + (rect.height() - layout.getHeight())/2);
            canvas.save();
            canvas.translate((int) rect.left, y);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    public boolean layoutApplied = false;

    /*
    * Set the layout parameters of the input box view which goes inside this wrapper view,
    * to ensure that it responds to the layout of the wrapper.
     */

    public final void applyInputLayout(){
        View box = getInputBox();
        updateLayoutRects();
        if(box == null) return;
        // Assumes the child carries RelativeLayout.LayoutParams; any other type makes this cast
        // throw.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) box.getLayoutParams();
        params.leftMargin = (int)inputRect.left;
        params.topMargin =(int)inputRect.top;
        params.width =(int)inputRect.width();
        box.setLayoutParams(params);
    }

    /*Retrieves the first view inside this wrapper.*/

    public View getInputBox() {
        if (getChildCount() == 0) return null;
        return getChildAt(0);
    }

    /*
    * get the corner radius of the bounding box around the input box.
     */
    public float getRadius() {
        // For example, height 200 with relativeRadius 0.25 gives a 25 px radius.
        return relativeRadius * getHeight()/2f;
    }

    public float getRelativeRadius() {
        return relativeRadius;
    }


    public int getErrorColor() {
        return errorColor;
    }

    public String getFeedbackText() {
        return feedbackText;
    }

    public int getFocusColor() {
        return focusColor;
    }

    public float getOutlineWidth() { return outlineWidth; }

    public float getUnitSize(){
        int feedbackLines = 8, lines = 6;
        // Uses integer division: height 100 with feedback gives a unit of 12, not 12.5.
        return getHeight()/(addFeedback ? feedbackLines : lines);
    }

    public String getText(){ return text; }

    public float getTextSize(){ return textSize;}

    public int getUnfocusColor() {
        return unfocusColor;
    }

    @Override
    public final boolean isFocused() {
        // Reports the wrapper's own flag, set through setFocused, rather than the View focus
        // state.
        return focused;
    }

    public void setAddOutline(boolean addOutline) {
        this.addOutline = addOutline;
        invalidate();
    }

    public void setAddFeedback(boolean addFeedback) {
        this.addFeedback = addFeedback;
        // Toggling feedback changes the unit (height/8 or height/6), so the rects must be rebuilt,
        // and the next draw places the child again.
        updateLayoutRects();
        layoutApplied = false;
        invalidate();
    }

    public void setErrorColor(int errorColor) {
        this.errorColor = errorColor;
        invalidate();
    }

    public void setFeedbackText(String feedbackText) {
        this.feedbackText = feedbackText;
        invalidate();
    }

    public void setFocusColor(int focusColor) {
        this.focusColor = focusColor;
        invalidate();
    }

    /*
    * Set the focused state of this wrapper layout.
     */
     public void setFocused(boolean focused) {
        // Redraws only when the state actually changes.
        boolean refresh = this.focused != focused;
        this.focused = focused;
        if (refresh) invalidate();
    }

    /*
    * Sets or removes the error state of this wrapper layout.
     */

    public void setInputError(boolean inputError) {
        boolean refresh = this.inputError != inputError;
        this.inputError = inputError;
        if (refresh) invalidate();
    }

    public void setOutlineWidth(float outlineWidth) {
        // Takes pixels as given, with no density scaling, unlike initView.
        this.outlineWidth = outlineWidth;
        paint.setStrokeWidth(outlineWidth);
        updateLayoutRects();
        invalidate();
    }

    /*
    * Set the corner radius relative to the height of the of the bounding box around
    * the input box.
     */
    public void setRelativeRadius(float relativeRadius) {
        this.relativeRadius = relativeRadius;
        updateLayoutRects();
        invalidate();
    }

    /*
    * Sets the label  of this view.
     */
    public void setText(String text){
        this.text = text;
        // Re-measures because the outline gap width comes from textBounds, at the label size, since
        // a feedback draw leaves the paint at 0.8 of it.
        textPaint.setTextSize(textSize);
        measureText();
        invalidate();
    }

    /*
    * Set the label text size in sp.
     */
    public void setTextSize(float sp){
        // Converts sp to pixels, the same as initView, so the value is scaled only once.
        textSize = sp * Resources.getSystem().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(textSize);
        measureText();
        updateLayoutRects();
        invalidate();
    }


    public void setUnfocusColor(int unfocusColor) {
        this.unfocusColor = unfocusColor;
        invalidate();
    }


}
