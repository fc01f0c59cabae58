package ui.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.gallatec.testcentreclient.R;

import app.db.ops.DialogHelper;
import util.CommonUtils;

import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.resources.MaterialResources;

/**
 * A check box that can tint itself from the theme's colorControlActivated, colorSurface and
 * colorOnSurface.
 */
public final class MaterialCheckBox extends AppCompatCheckBox {

	/**
	 * Row order must match the colors indices in getMaterialThemeColorsTintList(). ColorStateList
	 * uses the first state set that matches.
	 */
	public static final int[][] CHECK_STATE_LIST =
			new int[][] {
					{android.R.attr.state_enabled, android.R.attr.state_checked},
					{android.R.attr.state_enabled, -android.R.attr.state_checked},
					{-android.R.attr.state_enabled, android.R.attr.state_checked},
					{-android.R.attr.state_enabled, -android.R.attr.state_checked},
			};

	public boolean useMaterialThemeColors;

	public MaterialCheckBox(Context context, AttributeSet attrs) {
		super(DialogHelper.wrapThemeContext(context, attrs, R.attr.checkboxStyle, R.style.Widget_MaterialComponents_CompoundButton_CheckBox), attrs, R.attr.checkboxStyle);

		// Attribute initialization
		context = getContext();
		// getContext() now returns the themed wrapper passed to super, so attributes resolve
		// against the check box style.
		TypedArray attributes =
				ThemeEnforcement.obtainStyledAttributes(
						context,
						attrs,
						R.styleable.MaterialCheckBox,
						R.attr.checkboxStyle,
						R.style.Widget_MaterialComponents_CompoundButton_CheckBox);
		// The indexes of button tint and useMaterialThemeColors follow the order of
		// R.styleable.MaterialCheckBox, which the resource build sets.
		if (attributes.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
			CompoundButtonCompat.setButtonTintList(
					this, MaterialResources.getColorStateList(context, attributes, R.styleable.MaterialCheckBox_buttonTint));
		}
		useMaterialThemeColors = attributes.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
		attributes.recycle();
	}

	// Only stored if the getMaterialThemeColorsTintList() method is called
	public ColorStateList materialTintList;

	/**
	 * Built on first use and cached, so later theme changes are not picked up.
	 */
	private ColorStateList getMaterialThemeColorsTintList() {
		if (materialTintList == null) {
			int[][] states = CHECK_STATE_LIST;
			int[] colors = new int[4];
			int colorControlActivated =
					CommonUtils.getThemeColor(this, R.attr.colorControlActivated);
			int colorSurface = CommonUtils.getThemeColor(this, R.attr.colorSurface);
			int colorOnSurface = CommonUtils.getThemeColor(this, R.attr.colorOnSurface);

			// Enabled and checked uses the full activated colour. Enabled and unchecked blends
			// onSurface at 54% over the surface colour. Both disabled states use 38%.
			colors[0] = CommonUtils.layerColors(colorSurface, colorControlActivated, 1F);
			colors[1] = CommonUtils.layerColors(colorSurface, colorOnSurface, 0.54F);
			colors[2] = CommonUtils.layerColors(colorSurface, colorOnSurface, 0.38F);
			colors[3] = CommonUtils.layerColors(colorSurface, colorOnSurface, 0.38F);

			materialTintList = new ColorStateList(states, colors);
		}

		return materialTintList;
	}

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Only consider using the theme's colorControlActivated if the useMaterialThemeColors
		// attribute is set to true and if the CheckBox is using the default button tint, otherwise
		// any custom tint will be overwritten.
		if (useMaterialThemeColors
				&& CompoundButtonCompat.getButtonTintList(this) == null) {
			setUseMaterialThemeColors(true);
		}
	}

	/**
	 * Sets whether the CheckBox should use {@code colorControlActivated} attribute as its tint color.
	 * If true, the CheckBox's tint color will become a ColorStateList with the theme's {@code
	 * colorControlActivated} (for the enabled checked state) and {@code colorOnSurface} attribute
	 * colors; if false, the button tint is cleared.
	 *
	 * @param useMaterialThemeColors true if CheckBox should consider the Material Component's theme
	 *     {@code colorControlActivated} attribute as its tint
	 */
	public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
		// Passing false clears the tint, including one set from XML.
		this.useMaterialThemeColors = useMaterialThemeColors;
		CompoundButtonCompat.setButtonTintList(
				this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
	}
}
