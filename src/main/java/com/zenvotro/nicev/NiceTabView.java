package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import views.TabItem;

import touch.ZoomController;

import app.callbacks.TargetResultCallback;

import app.db.ops.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/** Renders a tab control appearance but does not wrap that in another layout. */
public class NiceTabView extends AppCompatTextView {

	/** Amount by which this control is scrolled to the right. */
	public float scrollOffset = 0;

	/** Fill color used for tabs that do not have the focus. A value of 0 will cause inactive tabs to be left unpainted. */
	public int unfocusColor = 0;

	/** Fill color used for the focused tab. A value of 0 will cause the focus to be unpainted. */
	public int focusColor = Color.parseColor("#F5F5F5");

	/** Fill color used for the tab's indicator: a line at the bottom of the tab. */
	public int indicatorColor = Color.GREEN;

	/** Height of the tab's indicator line, in pixels. */
	public float outlineWidth = 3;

	/** The tabs. */
	public final ArrayList<TabItem> tabs = new ArrayList<>();

	/** The tab callback; null if none. */
	public TargetResultCallback tabListener = null;

	/** The selected tab. */
	public int currentTabIndex = 0;

	/** The tab with the focus, or -1. */
	public int focusedTabIndex = -1;

	/** True if the tab bounds have been computed. */
	public boolean layoutValid = false;

	/** The total width of all tabs. */
	public float contentWidth = 0;

	/** Graphical element used in painting items. */
	public Paint backgroundPaint;

	/** Graphical element used in painting text. */
	public TextPaint textPaint;

	public ZoomController scrollGesture;
	
	/** Events: */
	
	@Override
	public final void onDraw(Canvas canvas) {
		// Layout needs the view height, so it runs lazily and is retried while the height is still
		// 0.
		if (!layoutValid)
			layoutTabs();
		Typeface typefaceName = getTypeface();
		textPaint.setTypeface(typefaceName);
		textPaint.setTextSize(getTextSize());
		textPaint.setColor(getCurrentTextColor());

		// Scrolling is done by shifting the canvas. Tab bounds stay in content coordinates.
		Matrix transform = new Matrix(); transform.postTranslate(-scrollOffset, 0);
		canvas.save(); canvas.concat(transform);
		for (int i = 0; i < tabs.size(); i++) {
			TabItem tab = tabs.get(i); 
			RectF tabBounds = tab.bounds;
			if (i == focusedTabIndex) {
				if (focusColor != 0) {
					backgroundPaint.setColor(focusColor); backgroundPaint.setStyle(Paint.Style.FILL);
					canvas.drawRect(tabBounds, backgroundPaint);
				}
			} else if (unfocusColor != 0) {
				backgroundPaint.setColor(unfocusColor); backgroundPaint.setStyle(Paint.Style.FILL);
				canvas.drawRect(tabBounds, backgroundPaint);
			}
			// The current tab's text uses the indicator color.
			textPaint.setColor(i == currentTabIndex ? indicatorColor : getCurrentTextColor());
			// drawText maps the bounds through the scroll transform itself, so it draws without it;
			// the transform is concatenated again for the icon and indicator.
			canvas.restore();
			DialogHelper.drawText(canvas, tab.text, textPaint, tabBounds, transform);
			canvas.save(); canvas.concat(transform);
			if (tab.bitmap != null)
				canvas.drawBitmap(tab.bitmap, null, tab.iconBounds, backgroundPaint);
			if (i == currentTabIndex) {
				RectF indicatorBounds = new RectF(tabBounds.left, tabBounds.bottom - outlineWidth, tabBounds.right, tabBounds.bottom);
				backgroundPaint.setColor(indicatorColor); backgroundPaint.setStyle(Paint.Style.FILL);
				canvas.drawRect(indicatorBounds, backgroundPaint);
			}
		}
		canvas.restore();
    }
    
	/** Lays out the tabs before they can be rendered. */
	public final void layoutTabs() {
		contentWidth = 0;
		Typeface typefaceName = getTypeface();
		textPaint.setTypeface(typefaceName);
		textPaint.setTextSize(getTextSize());
		textPaint.setColor(getCurrentTextColor());
		// Tabs are placed left to right with no gaps, each starting at the previous tab's right
		// edge.
		float departure = 0;
		for (int i = 0; i < tabs.size(); i++) {
			TabItem tab = tabs.get(i);
			float icon;
			Size size = DialogHelper.measureText(textPaint, tab.text);
			// The icon is a square as tall as the view minus twice the top padding. It is 0 when
			// the tab has no bitmap.
			icon = getHeight() - getPaddingTop() * 2;
			if (tab.bitmap == null) icon = 0;
			float padding = getPaddingLeft() * 2;
			if (icon > 0) {
				padding += getPaddingLeft();
				tab.iconBounds = new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + icon, getPaddingTop() + icon);
			} else
				tab.iconBounds = new RectF();
			// For example, with 80 px of text and 8 px left padding, a tab without an icon is 96
			// wide. With a 48 px height and 8 px top padding, the icon is 32 and the tab is 80 +
			// 64 + 24 = 168.
			float width = size.getWidth() + icon * 2 + padding;
			tab.bounds = new RectF(departure, 0, departure + width, getHeight());
			departure = tab.bounds.right;
		}
		contentWidth = departure;
		// Clamps the offset to 0..contentWidth - width. When the tabs are narrower than the view,
		// the outer max makes it 0.
		scrollOffset = Math.max(0, Math.min(scrollOffset, contentWidth - getWidth()));
		// A layout done before the view has a height is not kept and is redone on the next use.
		layoutValid = getHeight() > 0;
	}

	public NiceTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray styleParams = getContext().obtainStyledAttributes(attrs, R.styleable.NiceView);
		float dp = getResources().getDisplayMetrics().density;
		try {
			focusColor = styleParams.getColor(R.styleable.NiceView_focusColor, focusColor);
			unfocusColor = styleParams.getColor(R.styleable.NiceView_unfocusColor, unfocusColor);
			indicatorColor = styleParams.getColor(R.styleable.NiceView_indicatorColor, indicatorColor);
			// The density-scaled 3 px default applies only when the attribute is absent.
			outlineWidth = styleParams.getDimension(R.styleable.NiceView_outlineWidth, outlineWidth * dp);
		} finally {
			styleParams.recycle();
		}
		backgroundPaint = new Paint(); backgroundPaint.setColor(focusColor); backgroundPaint.setAntiAlias(true); backgroundPaint.setStyle(Paint.Style.FILL);
		textPaint = new TextPaint(); textPaint.setAntiAlias(true);
		scrollGesture = new ZoomController(this, new app.tasks.TaskRunner(1, this));
	}	

	/** Attempts to set the control's current tab to the tab with the specified index. */
	public void setCurrentTabIndex(int value) {
		// Out-of-range indexes are clamped to the first or last tab; with no tabs there is nothing
		// to scroll to.
		currentTabIndex = Math.max(0, Math.min(value, tabs.size() - 1));
		if (tabs.isEmpty())
			return;
		if (!layoutValid)
			layoutTabs();
		RectF tabBounds = tabs.get(currentTabIndex).bounds;
		RectF transformedTabBounds = new RectF(tabBounds.left - scrollOffset, tabBounds.top, tabBounds.right - scrollOffset, tabBounds.bottom);
		RectF viewBounds = new RectF(0, 0, getWidth(), getHeight());
		// If the tab is not fully visible, scroll just enough to show it. A tab that starts right
		// of the view's left edge is aligned to the right edge; otherwise its left edge is aligned
		// to the left. With offset 0, a 300-px view and a tab at 250..350, the offset becomes 50.
		if (!viewBounds.contains(transformedTabBounds))
			scrollOffset += transformedTabBounds.left > 0 ? transformedTabBounds.right - viewBounds.right : transformedTabBounds.left - viewBounds.left;
		invalidate();
	}

	/** Attempts to set the control's current tab to the item with the specified name. */
	public void setCurrentTabIndex(String value) {
		int newIndex = indexOfTab(value);
		if (newIndex >= 0)
			setCurrentTabIndex(newIndex);
	}

	/** Returns the index of the tab with the specified name. Returns -1 if it cannot be found. */
	public final int indexOfTab(String value) {
		for (int i = 0; i < tabs.size(); i++) {
			// The match is exact and case-sensitive; with duplicates the first tab wins.
			if (tabs.get(i).text.equals(value))
				return i;
		}
		return -1;
	}

	public int getCurrentTabIndex() {
		return currentTabIndex;
    }

	public int getFocusColor() {
		return focusColor;
    }

	public int getIndicatorColor() {
		return indicatorColor;
    }

	public List<TabItem> getItems() {
		return tabs;
    }

	public float getOutlineWidth() {
		return outlineWidth;
    }

	public int getUnfocusColor() {
		return unfocusColor;
    }

	public void setFocusColor(int value) {
		focusColor = value;
    }

	public void setIndicatorColor(int value) {
		indicatorColor = value;
    }

	public void setOutlineWidth(float value) {
		outlineWidth = value;
    }

	public void setUnfocusColor(int value) {
		unfocusColor = value;
    }

	/** Returns the index of the tab at the specified position. Returns -1 if none of the tabs could be found at the specified position. */
	public final int tabIndexAt(float x, float y) {
		if (tabs.size() == 0)
			return -1;
		for (int i = 0; i < tabs.size(); i++) {
			RectF bounds = tabs.get(i).bounds;
			// Tab bounds are shifted by scrollOffset into view coordinates before the hit test.
			RectF tabBounds = new RectF(bounds.left - scrollOffset, bounds.top, bounds.right - scrollOffset, bounds.bottom);
			if (tabBounds.contains(x, y))
				return i;
		}
		return -1;
	}

	/** Event handlers: */
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Always consumes the event and keeps the parent from intercepting it.
		getParent().requestDisallowInterceptTouchEvent(true);
		scrollGesture.handleTouch(event);
		return true;
	}
	
}
