package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.activity.result.BoxFit;
import androidx.annotation.Nullable;

import app.imageloader.ActionRunnable;

import views.PageCallback;

import touch.ZoomController;

/** A View that renders a pdf document. */
public class NicePdfViewer extends View {
	/** The minimum x that can be reached by scrolling. */
	public float minX = 0;

	/** The maximum x that can be reached by scrolling. */
	public float maxX = 0;

	/** The minimum y that can be reached by scrolling. */
	public float minY = 0;

	/** The maximum y that can be reached by scrolling. */
	public float maxY = 0;

	/** The scale used initially to fit a page to the view. */
	public float fitScale = 1;

	/** The width of the scroll indicators. */
	public float thumbWidth = 20;

	/** Padding around the scroll indicators. */
	public final float padding = 10;

	/** The fill color of the unfocused scroll indicator. */
	public final int thumbColor = Color.argb(200, 51, 51, 51);

	/** The fill color of the focused scroll indicator. */
	public final int thumbPressedColor = Color.argb(200, 230, 74, 25);

	/** True if the scroll indicator is being touched. */
	public boolean thumbPressed = false;

	/** True if the user has caused scrolling. */
	public boolean userScrolled = false;

	/** The height of the entire pdf document. */
	public float contentHeight = 0;

	/** The positive margin to place outside a pdf document. */
	public final int marginDp = 8;

	/** The rendered pdf document. */
	public PdfRenderer pdfRenderer = null;
	
	/** Width of a pdf page's content in px. */
	public int pageWidth = 0;
	
	/** Height of a pdf page's content in px. */
	public int pageHeight = 0;

	/** The color to use when painting the viewer's background. */
	public int backgroundColor = 0xffcccccc;

	/** The color used to fill the pdf page rectangles before the pages are rendered. */
	public int pageBorderColor = 0xffffffff;

	/** The matrix that generates the transform between the topleft of the pdf document to the current view. */
	public Matrix panMatrix = new Matrix();

	/** Touch gestures for the pdf pages. */
	public ZoomController pageGesture = null;

	/** Touch gestures for the scroll indicator. */
	public ZoomController thumbGesture = null;
	
	/** The image of the rendered pdf. */
	public Bitmap pageBitmap = null;

	/** A value that when used as a maximum value, causes no maximum limit at all. */
	public final float noLimit = Float.MAX_VALUE;
	
	/** True if zoom is enabled. */
	public final boolean zoomEnabled = true;

	/** True if panning is enabled. */
	public final boolean panEnabled = true;

	/** True if control events should be passed to super's handler. */
	public final boolean passToSuper = true;
	
	/** Used to minimize the 'double work' of the asynchronously called render functions. */
	public boolean rendering = false, renderPending = false, pendingAnimate = true;

	/** Handler bound to the looper of the thread that created the viewer. */
	public Handler uiHandler;

	/** A task bound to this viewer. */
	public ActionRunnable updateTask;
	
	/** The paint object used for filling shapes. */
	public Paint fillPaint;

	/** The paint object used for rendering text into pages. */
	public Paint labelPaint;
	
	/** The text size of text rendered into pages. */
	public final int labelTextSizeDp = 10;
	
	/** The first pdf page visible in the document. */
	public int firstVisiblePage;

	/** The last pdf page visible in the document. */
	public int lastVisiblePage;
	
	/** Fraction of the content scrolled. */
	public float scrollFraction = 0;

	/** The action to run when the page being displayed changes. */
	public Runnable pageChangedListener = null;
	
	public Runnable getOnPageChangedEvent() {
		return pageChangedListener;
	}
	
	public void setOnPageChangedEvent(Runnable value) {
		pageChangedListener = value;
	}
	
	/** Creates the viewer and reads its style attributes. */
	public NicePdfViewer(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		// The TypedArray is recycled in the finally block, so it is released even if reading a
		// value throws.
		TypedArray styleParams = getContext().obtainStyledAttributes(attrs, R.styleable.NiceView);
		try {
			backgroundColor = styleParams.getColor(R.styleable.NiceView_fillColor, backgroundColor);
			pageBorderColor = styleParams.getColor(R.styleable.NiceView_pageBorderColor, pageBorderColor);
		} finally {
			styleParams.recycle();
		}
		fillPaint = new Paint(); fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		labelPaint = new Paint(); labelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		labelPaint.setColor(Color.DKGRAY);
		labelPaint.setStyle(Paint.Style.FILL);
		// The 20 px default is scaled by screen density; at density 2 the thumb is 40 px wide.
		thumbWidth = getResources().getDisplayMetrics().density * 20;
		// Binds to the looper of the thread that runs the constructor.
		uiHandler = new Handler(Looper.myLooper());
		updateTask = new ActionRunnable(1, this);

		// Page and thumb gestures get separate controllers so a drag on the scroll indicator is
		// handled apart from page panning. Only the page controller accepts double taps.
		pageGesture = new ZoomController(this, new PageCallback(this, 0));
		pageGesture.doubleTapEnabled = true;
		thumbGesture = new ZoomController(this, new PageCallback(this, 1));
	}

	/**
	 * Scrolls the viewer.
	 * @param dx  the scrolling in x direction that is attempted.
	 * @param dy  the scrolling in y direction that is attempted.
	 */
	public static void scrollBy(NicePdfViewer owner, float dx, float dy) {
		// Set before the zero check, so even a blocked scroll makes the indicator appear on the
		// next render.
		owner.userScrolled = true;
		// The deltas are clamped to limits that renderPages computes as offsets from the current
		// position. dx <= maxX keeps the first page's left edge at or left of the fit bounds'
		// left. dx >= minX keeps its right edge at or right of the fit bounds' right.
		if (dx < owner.minX) dx = owner.minX; if (dx > owner.maxX) dx = owner.maxX;
		if (dy < owner.minY) dy = owner.minY; if (dy > owner.maxY) dy = owner.maxY;
		// A zero step neither pans nor re-renders.
		if (dx != 0 || dy != 0) {
			owner.panMatrix.postTranslate(dx, dy);
			owner.renderPages(true);
		}
	}
	
	/**
	 * Renders the pdf document onto the bitmap.
	 * @param animate  indicates whether the view should be invalidated after rendering.
	 */
	public final void renderPages(boolean animate) {
		// Nothing is rendered until a document is set and the view has a usable size, since the
		// bitmap matches the view size.
		if (pdfRenderer == null || getWidth() < 2 || getHeight() < 2)
			return;
		// Re-entrant calls, for example from the page-changed listener, are not run nested. They
		// are recorded and replayed once after this pass. The last animate flag requested wins.
		if (rendering) {
			renderPending = true;
			pendingAnimate = animate;
			return;
		}
		rendering = true;
		float dp = getResources().getDisplayMetrics().density;
		float labelSize = labelTextSizeDp * dp; labelPaint.setTextSize(labelSize);
		int margin = (int)(marginDp * dp);
    	// Each pass draws into a new bitmap. onDraw keeps showing the previous one until
    	// pageBitmap is replaced near the end.
    	Bitmap theBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(theBitmap);
		if (backgroundColor != 0)
			canvas.drawColor(backgroundColor);
		int pages = pdfRenderer.getPageCount();
		// The viewport and render clip exclude the margin on the left, top and right, but not at
		// the bottom.
		RectF viewport = new RectF(margin, margin, getWidth() - margin, getHeight());
		Rect areaToRender = new Rect(margin, margin, getWidth() - margin, getHeight());
		RectF fitBounds = computeFitBounds();
		Matrix fitMatrix = new Matrix();
		// Maps page coordinates onto the fit rectangle. For example, a 612-wide page in 306-px fit
		// bounds is scaled by 0.5.
		fitMatrix.postScale(fitBounds.width() / pageWidth, fitBounds.height() / pageHeight);
		fitMatrix.postTranslate(fitBounds.left, fitBounds.top);
		int oldVisiblePages = lastVisiblePage, rememberFirst = firstVisiblePage;
		firstVisiblePage = lastVisiblePage = -1;
		// Pages are stacked fitBounds.bottom apart, which is the fit height plus the top margin.
		// With a 16 px margin and a 400 px fit height, page i starts at i * 416.
		float halfPage = fitBounds.bottom / 2.0f;
		minY = -halfPage;
		// This is the span of page offsets at fit scale. At i == 0 it is scaled by the current
		// zoom and half a page is added. Five pages at 416 give 1664, which becomes 3328 + 208 at
		// 2x zoom.
		float contentHeight = fitBounds.bottom * (pages - 1);
		for (int i = 0; i < pages; i++) {
			Matrix pageMatrix = new Matrix();
			pageMatrix.postConcat(fitMatrix);
			pageMatrix.postTranslate(0, i * fitBounds.bottom);
			// Pan and zoom are applied last, in view coordinates, on top of the stacked layout.
			pageMatrix.postConcat(panMatrix);
			RectF visibleArea = new RectF(0, 0, pageWidth, pageHeight);
			pageMatrix.mapRect(visibleArea);
			if (i == 0) {
				// the scroll limits follow from the first page's position:
				minX = fitBounds.right - visibleArea.right;
				maxX = fitBounds.left - visibleArea.left;
				maxY = fitBounds.top - visibleArea.top;
				// Is 1 at fit size and 0.5 at 2x zoom.
				fitScale = fitBounds.width() / visibleArea.width();
				contentHeight = visibleArea.height() * contentHeight / fitBounds.height() + halfPage;
				// Measures how far the first page's bottom has moved above the fit bottom, as a
				// fraction of contentHeight clamped to 0..1.
				scrollFraction = Math.min(1, Math.max(0, fitBounds.bottom - visibleArea.bottom) / contentHeight);
			}
			if (i == pages - 1) {
				// the last page limits scrolling down:
				minY = fitBounds.bottom - visibleArea.bottom - halfPage;
			}
			// Only pages that intersect the viewport are filled and rendered.
			if (RectF.intersects(viewport, visibleArea)) {
				if (firstVisiblePage < 0)
					firstVisiblePage = i;
				lastVisiblePage = i;
				if (pageBorderColor != 0) {
					// fill the page area:
					fillPaint.setStyle(Paint.Style.FILL); fillPaint.setColor(pageBorderColor);
					canvas.drawRect(visibleArea, fillPaint);
				}
				if (pdfRenderer != null && i < pdfRenderer.getPageCount()) {
					PdfRenderer.Page currentPage = pdfRenderer.openPage(i);
					currentPage.render(theBitmap, areaToRender, pageMatrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
					// PdfRenderer allows only one open page at a time, so each page is closed
					// before the next is opened.
					currentPage.close();
				}
			    // The label is 1-based, for example "3/10", drawn 10 px inside the page's
			    // bottom-left corner.
			    canvas.drawText((i + 1) + "/" + pages, visibleArea.left + 10, visibleArea.bottom - 10, labelPaint);        						
			} else if (lastVisiblePage >= 0)
				break;
		}
		this.contentHeight = contentHeight;
		// draw scroll indicator:
		if (userScrolled) {
			// The indicator is painted into the bitmap only after the user has scrolled once.
			RectF scrollIndicator = computeThumbBounds();
			fillPaint.setColor(thumbPressed ? thumbPressedColor : thumbColor);
			fillPaint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(scrollIndicator, scrollIndicator.width() / 2, scrollIndicator.width() / 2, fillPaint);
		}
		// Fires only when the visible page range changes. It runs while rendering is true, so any
		// render it triggers is deferred.
		if (lastVisiblePage != oldVisiblePages || firstVisiblePage != rememberFirst) {
			if (pageChangedListener != null)
				pageChangedListener.run();
		}
		pageBitmap = theBitmap;
		if (animate) postInvalidate();
		// Must be cleared before the replay below; otherwise the replay would only be queued
		// again.
		rendering = false;
		if (renderPending) {
			renderPending = false;
			animate = pendingAnimate;
			pendingAnimate = false;
			renderPages(animate);
		}
	}
	
	/** Clean up. */
	@Override
    public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (pdfRenderer != null) {
			pdfRenderer.close();
			pdfRenderer = null;
		}
	}

	/**
	 * Re-sizes the viewer.
	 * @param w	  the new width.
	 * @param h	  the new height.
	 * @param oldw   the old width.
	 * @param oldh   the old height.
	 */
	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The bitmap is sized to the view, so every size change needs a fresh render.
		renderPages(true);
	}

	/**
	 * Computes the rectangle in view coordinates that will fit one (of several) pdf pages into the visible area.
	 */
	public final RectF computeFitBounds() {
		float dp = getResources().getDisplayMetrics().density;
		int margin = (int)(marginDp * dp);
		// The available area is the width minus both side margins and the height minus the top
		// margin only. The result is then shifted by one margin on each axis.
		RectF containedFit = BoxFit.fitBox(pageWidth, pageHeight, getWidth() - margin * 2, getHeight() - margin, 7);
		containedFit.left += margin; containedFit.right += margin; containedFit.top += margin; containedFit.bottom += margin;
		return containedFit;
	}

	/** Returns the rectangle in view coordinates that displays the position and size of the visible pdf region. */
	public final RectF computeThumbBounds() {
		float x = getWidth(), y = getHeight();
		// The thumb is four widths tall. Its top moves from padding at fraction 0 to height -
		// padding - thumbHeight at fraction 1. With a 1000 px view and a 40 px thumb, the travel
		// is 820 px and fraction 0.5 puts the top at 420.
		float thumbHeight = 4 * thumbWidth;
		float top = (y - 2 * padding - thumbHeight) * scrollFraction + padding;
		float left = x - thumbWidth - padding;
		return new RectF(left, top, thumbWidth + left, thumbHeight + top);
	}

	/**
	 * Draws the viewer.
	 * @param canvas the Canvas to render into.
	 */
	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pageBitmap != null)
			canvas.drawBitmap(pageBitmap, 0, 0, null);
	}

	/**
	 * Event handler for pointing events: starts panning or scaling the page.
	 */
	@Override
    public final boolean onTouchEvent(MotionEvent event) {
		if (!zoomEnabled && !panEnabled && pdfRenderer == null)
			return passToSuper ? super.onTouchEvent(event) : true;

		// Keeps a scrolling parent from taking over the gesture.
		getParent().requestDisallowInterceptTouchEvent(true);
		ZoomController gestureTarget;
        float x = event.getX(), y = event.getY();
		// determine whether a scroll thumb is being touched:
        RectF scrollIndicator = computeThumbBounds();
		// Thumb dragging can start only on ACTION_DOWN inside the thumb. While thumbPressed is
		// true, every event goes to thumbGesture.
		if (!thumbPressed) {
			if (event.getAction() == MotionEvent.ACTION_DOWN && scrollIndicator.contains(x, y)) {
				thumbPressed = true;
				gestureTarget = thumbGesture;
			} else
				gestureTarget = pageGesture;
		} else
			gestureTarget = thumbGesture;
		gestureTarget.handleTouch(event);
        // With passToSuper true, the View's own handler also sees every event.
        return passToSuper ? super.onTouchEvent(event) : true;
	}
}
