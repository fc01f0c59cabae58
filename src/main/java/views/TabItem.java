package views;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * One tab of a NiceTabView: its caption, an optional icon, and the bounds layoutTabs gives them.
 */
public final class TabItem {
	public String text;
	public Bitmap bitmap = null;
	public RectF bounds = new RectF();
	public RectF iconBounds = new RectF();

	public TabItem(String text) {
		this.text = text;
	}
}
