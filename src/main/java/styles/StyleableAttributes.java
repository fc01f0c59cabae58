package styles;

import com.gallatec.testcentreclient.R;

/**
 * Attribute arrays passed to obtainStyledAttributes by views that read the TypedArray by literal
 * index. Both are R.styleable.NiceView (res/values/attrs.xml), whose declared order puts
 * completionLevel at 4, edgeColor 5, fillColor 10, focusColor 11, indicatorColor 15,
 * outlineWidth 24, pageBorderColor 25, relativeRadius 28, checkColor 3, uncheckColor 31 and
 * unfocusColor 32.
 */
public final class StyleableAttributes
{
	public static final int[] attrs = R.styleable.NiceView;

	public static final int[] optionRadioView = R.styleable.NiceView;
}
