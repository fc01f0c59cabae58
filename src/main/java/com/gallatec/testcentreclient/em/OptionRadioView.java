package com.gallatec.testcentreclient.em;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Size;
import android.util.SizeF;
import android.view.MotionEvent;

import androidx.activity.result.BoxFit;
import androidx.appcompat.widget.AppCompatTextView;

import com.gallatec.testcentreclient.R;

import app.imageloader.PathParser;

import com.gallatec.testcentreclient.R;

import app.db.ops.DialogHelper;

/**
 * A text view that draws a lettered answer option with a radio circle and, when enabled, a mark
 * square showing correct or wrong. Left to right it lays out the letter in the left half, the mark
 * square centred, and the circle between the mark and the right edge. The constructor reads
 * colours from attributes and scales sizes by density. onMeasure picks a compact size when the
 * size is bounded, touch events track the pressed background, and performClick toggles checked.
 */
public class OptionRadioView extends AppCompatTextView {

    /**
     * In dp until the constructor scales it; sets the smallest radio diameter onMeasure allows.
     */
    public float minSize = 16;

    public final int correctColor = Color.parseColor("#4CAF50");
    public final int wrongColor = Color.parseColor("#E64A19");

    /**
     * Shown as the character optionNumber + 64, so 1 gives 'A' and 3 gives 'C'.
     */
    public int optionNumber = 1;
    public int checkColor = Color.parseColor( "#303F9F");
    public int uncheckColor = Color.BLACK;
    public int focusColor = Color.parseColor("#F5F5F5");
    public int unfocusColor = Color.WHITE;
    public boolean pressed = false;
    public boolean checked = false;
    /**
     * Stroke width of the circle and mark, and also the spacing unit around the circle.
     */
    public int radioWidth = 2;
    public boolean addMark = false;
    public boolean isCorrect = false;
    /**
     * Side length of the square centred in the view that holds the mark.
     */
    public int markWidth = 12;

    public Paint paint;
    public TextPaint textPaint;
    public Path correctPath;
    public Path wrongPath;
    public RectF bounds;

    public OptionRadioView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        // At density 2, minSize 16 becomes 32, radioWidth 2 becomes 4 and markWidth 12 becomes 24.
        final float scale = this.getContext().getResources().getDisplayMetrics().density;
        TypedArray a = this.getContext().obtainStyledAttributes( attrs, R.styleable.NiceView );
        try {
            // indices within the styleable attribute array
            focusColor = a.getColor( R.styleable.NiceView_focusColor, focusColor );
            unfocusColor = a.getColor( R.styleable.NiceView_unfocusColor, unfocusColor );
            checkColor = a.getColor( R.styleable.NiceView_checkColor, checkColor );
            uncheckColor = a.getColor( R.styleable.NiceView_uncheckColor, uncheckColor );
        } finally {
            // Recycled in finally so the typed array is released even if reading a colour throws.
            a.recycle();
        }
        minSize *= scale;
        // The scaling runs only here; setRadioWidth and setMarkWidth later take pixel values as
        // given.
        radioWidth = ( int )( radioWidth * scale );
        markWidth = ( int )( markWidth * scale );

        paint = new Paint();
        paint.setAntiAlias( true );
        paint.setStyle( Paint.Style.FILL );
        textPaint = new TextPaint();
        textPaint.setAntiAlias( true );
        textPaint.setStyle( Paint.Style.FILL );

        // Parsed once here; onDraw only rescales them onto the mark square through a matrix.
        correctPath = new PathParser( "M 20.292969 5.2929688 L 9 16.585938 L 4.7070312 12.292969 L 3.2929688 13.707031 L 9 19.414062 L 21.707031 6.7070312 L 20.292969 5.2929688 z" ).toPath();
        wrongPath = new PathParser( "M 5.6367188 4.2226562 L 4.2226562 5.6367188 L 10.585938 12 L 4.2226562 18.363281 L 5.6367188 19.777344 L 12 13.414062 L 18.363281 19.777344 L 19.777344 18.363281 L 13.414062 12 L 19.777344 5.6367188 L 18.363281 4.2226562 L 12 10.585938 L 5.6367188 4.2226562 z" ).toPath();
        bounds = new RectF();
        // These are correctPath's bounds; onDraw takes wrongPath's own bounds for the cross.
        correctPath.computeBounds( bounds, true );
    }

    @Override
    public final void onDraw( Canvas canvas ) {
        // Views under 10 px in either direction draw nothing, not even the background.
        if( this.getWidth() < 10 || this.getHeight() < 10 ) return;

        canvas.drawColor( pressed ? focusColor : unfocusColor );

        String symbol = "" + ( char )( optionNumber + 64 );
        textPaint.setTypeface( this.getTypeface() );
        textPaint.setTextSize( this.getTextSize() );
        textPaint.setColor( checked ? checkColor : uncheckColor );
        // The letter goes into the region left of the mark square; integer division drops half
        // pixels, so width 101 with markWidth 24 gives 38.
        DialogHelper.drawText( canvas, symbol, textPaint, new RectF( 0, 0, ( this.getWidth() - markWidth ) / 2, this.getHeight() ), null );
        // The circle starts two strokes right of the mark, and its side is half the remaining
        // width minus three strokes. So it always ends one stroke from the right edge: width 200,
        // markWidth 24, radioWidth 4 gives left 120, side 76, right 196.
        float left = computeMarkBounds().right + radioWidth * 2;
        float small = ( this.getWidth() - markWidth ) / 2 - ( radioWidth * 3 );
        float top = ( this.getHeight() - small ) / 2;
        RectF radioBound = new RectF( left, top, left + small, top + small );
        // The inner dot is half the circle's width, centred in it; width is used for both axes
        // because the bound is square.
        RectF inside = new RectF( radioBound.left + ( radioBound.width() - radioBound.width() / 2 ) / 2, radioBound.top + ( radioBound.height() - radioBound.width() / 2 ) / 2, 0, 0 );
        inside.right = inside.left + radioBound.width() / 2;
        inside.bottom = inside.top + radioBound.width() / 2;

        paint.setStyle( Paint.Style.STROKE );
        paint.setColor( checked ? checkColor : uncheckColor );
        paint.setStrokeWidth( radioWidth );
        canvas.drawCircle( radioBound.centerX(), radioBound.centerY(), radioBound.width() / 2, paint );
        if( checked ) {
            paint.setStyle( Paint.Style.FILL );
            canvas.drawCircle( inside.centerX(), inside.centerY(), inside.width() / 2, paint );
        }

        if( addMark ) {
            RectF mark = computeMarkBounds();
            // Maps the path's bounds onto the mark square, so the path data can use any scale.
            Matrix matrix = BoxFit.fitMatrix( bounds, mark, 4 );
            Path path = correctPath;
            int color = correctColor;
            // Path and colour switch together, so a wrong answer never gets the correct colour.
            if( ! isCorrect ) {
                path = wrongPath;
                color = wrongColor;
                RectF wrongBounds = new RectF();
                wrongPath.computeBounds( wrongBounds, true );
                matrix = BoxFit.fitMatrix( wrongBounds, mark, 4 );
            }
            paint.setStrokeWidth( radioWidth );
            paint.setStyle( Paint.Style.STROKE );
            paint.setColor( color );
            // Saving and restoring keeps the concatenated matrix from affecting later drawing.
            canvas.save();
            canvas.concat( matrix );
            canvas.drawPath( path, paint );
            canvas.restore();
        }
    }

    @Override
    public final void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        // Calling super first leaves its measured value on any side that is not AT_MOST.
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
        int widthMode = MeasureSpec.getMode( widthMeasureSpec );
        int heightMode = MeasureSpec.getMode( heightMeasureSpec );
        if( widthMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.AT_MOST ) {
            float stroke = radioWidth;
            textPaint.setTypeface( this.getTypeface() );
            textPaint.setTextSize( this.getTextSize() );
            // "A" stands in for any option letter when sizing the circle.
            Size size = DialogHelper.measureText( textPaint, "A" );
            // For "A" at 20 by 24 px, minSize 32, radioWidth 4 and markWidth 24: diameter is 36,
            // height 44 and width 120. onDraw then gets a circle side of 36 at that width.
            float diameter = Math.max( minSize, Math.max( size.getWidth(), size.getHeight() ) * 1.5f );
            float height = Math.max( diameter, markWidth ) + ( 2 * stroke );
            float width = 2 * ( diameter + 3 * stroke ) + markWidth;
            SizeF sizeF = new SizeF( width, height );
            setMeasuredDimension( widthMode == MeasureSpec.AT_MOST ? ( int )sizeF.getWidth() : getMeasuredWidth(), heightMode == MeasureSpec.AT_MOST ? ( int )sizeF.getHeight() : getMeasuredHeight() );
        }
    }

    @Override
    public final boolean onTouchEvent( MotionEvent event ) {
         int action = event.getAction();
         boolean oldState = pressed;
         // pressed changes only on down, up and cancel, and the view redraws only when it actually
         // changes.
         if( action == MotionEvent.ACTION_DOWN ) {
             pressed = true;
         } else if( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ) {
             pressed = false;
         }
         if( oldState != pressed ) invalidate();
        // Passing the event on keeps click detection, which is what leads to performClick.
        return super.onTouchEvent( event );
    }

    @Override
    public final boolean performClick() {
        // Each click flips the state, so clicking a checked option unchecks it.
        checked = ! checked;
        invalidate();
        return super.performClick();
    }

    public final RectF computeMarkBounds() {
        // A markWidth square centred in the view; integer division floors the offsets.
        return new RectF( ( this.getWidth() - markWidth ) / 2, ( this.getHeight() - markWidth ) / 2, ( this.getWidth() - markWidth ) / 2 + markWidth, ( this.getHeight() - markWidth ) / 2 + markWidth );
    }

    /**
     * Unlike setChecked, the other setters do not call invalidate, so their changes show only on
     * the next redraw.
     */
    public void setOptionNumber( int number ) {
        optionNumber = number;
    }

    public int getOptionNumber() {
        return optionNumber;
    }

    public void setRadioWidth( int width ) {
        radioWidth = width;
    }

    public int getRadioWidth() {
        return radioWidth;
    }

    /**
     * Redraws only when the value actually changes.
     */
    public void setChecked( boolean on ) {
        boolean change = checked != on;
        checked = on;
        if( change ) invalidate();
    }

    public boolean getChecked() {
        return checked;
    }

    public void setFocusColor( int color ) {
        focusColor = color;
    }

    public int getFocusColor() {
        return focusColor;
    }

    public void setUnfocusColor( int color ) {
        unfocusColor = color;
    }

    public int getUnfocusColor() {
        return unfocusColor;
    }

    public void setCheckColor( int color ) {
        checkColor = color;
    }

    public int getCheckColor() {
        return checkColor;
    }

    public void setUncheckColor( int color ) {
        uncheckColor = color;
    }

    public int getUncheckColor() {
        return uncheckColor;
    }

    public void setAddMark( boolean addMark ) {
        this.addMark = addMark;
    }

    public boolean getAddMark() {
        return addMark;
    }

    public void setIsCorrect( boolean isCorrect ) {
        this.isCorrect = isCorrect;
    }

    public boolean getIsCorrect() {
        return isCorrect;
    }

    public void setMarkWidth( int width ) {
        markWidth = width;
    }

    public int getMarkWidth() {
        return markWidth;
    }
}
