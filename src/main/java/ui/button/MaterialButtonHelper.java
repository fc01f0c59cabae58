/*
 * Builds and maintains a MaterialButton's background from shape, tint, stroke, ripple and inset
 * settings held in public fields. updateInternalBackground stacks a surface stroke layer under the
 * button layer and wraps the stack in an InsetDrawable. It puts that under a RippleDrawable masked
 * by a white shape, stores the result in layers and sets it as the background. getButtonLayer and
 * getShapeDrawable find those drawables again, and setShapeAppearance and updateTint change them
 * in place. The fields must be set before updateInternalBackground reads them.
 */
package ui.button;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.Shapeable;
import com.google.android.material.shape.ShapeAppearanceModel;

import com.google.android.material.ripple.RippleDrawableCompat;
import com.google.android.material.ripple.RippleUtils;

import com.google.android.material.button.MaterialButton;
import com.gallatec.testcentreclient.R;

import util.CommonUtils;

public final class MaterialButtonHelper {
    /**
     * True on API 22 (LOLLIPOP_MR1) and older.
     */
    public static final boolean LEGACY_PADDING = Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    /**
     * A constant true, so updateInternalBackground builds a RippleDrawable and getButtonLayer
     * unwraps the InsetDrawable.
     */
    public static final boolean RIPPLE_SUPPORTED = true;

    public final MaterialButton button;
    public ShapeAppearanceModel shapeAppearance;
    public int elevation;
    public int insetTop;
    public int insetBottom;
    public int insetLeft;
    public int insetRight;
    public int cornerRadius;
    public int strokeWidth;
    public Drawable rippleDrawable;
    public PorterDuff.Mode tintMode;
    public ColorStateList backgroundTint;
    public ColorStateList strokeColor;
    public ColorStateList rippleColor;
    public LayerDrawable layers;
    /**
     * While true, setShapeAppearance and setInternalInsets leave the current background in place
     * instead of rebuilding it.
     */
    public boolean hasLayout = false;
    public boolean hasLayers;
    /**
     * When true, the surface layer's stroke uses colorSurface; otherwise it uses color 0, which is
     * fully transparent.
     */
    public boolean useSurfaceColor = false;
    public boolean needsUpdate = false;


    public MaterialButtonHelper(MaterialButton button, ShapeAppearanceModel shapeAppearance) {
        this.button = button;
        this.shapeAppearance = shapeAppearance;
    }

    public final void setShapeAppearance(ShapeAppearanceModel shapeAppearanceModel) {
        this.shapeAppearance = shapeAppearanceModel;
        // On API 22 and older without a layout, the whole background is rebuilt. Padding is saved
        // first and restored afterwards, because setBackground may replace it with the new
        // drawable's padding.
        if (LEGACY_PADDING && !this.hasLayout) {
            MaterialButton textView = this.button;
            int paddingStart = ViewCompat.getPaddingStart(textView);
            int paddingTop = textView.getPaddingTop();
            int paddingEnd = ViewCompat.getPaddingEnd(textView);
            int paddingBottom = textView.getPaddingBottom();
            this.updateInternalBackground();
            ViewCompat.setPaddingRelative(textView, paddingStart, paddingTop, paddingEnd, paddingBottom);
            return;
        }
        // Otherwise the existing drawables are updated in place: the button layer, then the
        // surface layer, then the ripple mask.
        if (this.getButtonLayer(false) != null) {
            this.getButtonLayer(false).setShapeAppearanceModel(shapeAppearanceModel);
        }
        
        if (this.getButtonLayer(true) != null) {
            this.getButtonLayer(true).setShapeAppearanceModel(shapeAppearanceModel);
        }
        
        // With the ripple branch, layers has two entries, so this is index 1, the white mask
        // shape.
        if (this.getShapeDrawable() != null)
            this.getShapeDrawable().setShapeAppearanceModel(shapeAppearanceModel);
    }

    public final void updateInternalBackground() {
        MaterialShapeDrawable buttonLayer = 
                new MaterialShapeDrawable(this.shapeAppearance);

        // Prepares the shape so elevation can tint its fill when the theme enables elevation
        // overlays.
        buttonLayer.initializeElevationOverlay(
                this.button.getContext());

        DrawableCompat.setTintList(buttonLayer, this.backgroundTint);

        if (tintMode != null)
            DrawableCompat.setTintMode(buttonLayer, this.tintMode);

        float width = this.strokeWidth;
        ColorStateList colorStateList = this.strokeColor;
        buttonLayer.setStrokeWidth(width);
        buttonLayer.setStrokeColor(colorStateList);
        MaterialShapeDrawable surfaceLayer =
                new MaterialShapeDrawable(this.shapeAppearance);
        
        // The surface layer has a transparent fill, so only its stroke shows, drawn under the
        // button layer.
        surfaceLayer.setTint(Color.TRANSPARENT);
        width = this.strokeWidth;
        int surfaceColor = this.useSurfaceColor ? CommonUtils.resolveColor(this.button, R.attr.colorSurface) : 0;
        surfaceLayer.setStrokeWidth(width);
        colorStateList = ColorStateList.valueOf(surfaceColor);
        
        surfaceLayer.setStrokeColor(colorStateList);
        Drawable drawable;
        if (RIPPLE_SUPPORTED) {
            this.rippleDrawable = new MaterialShapeDrawable(this.shapeAppearance);
            // The mask is tinted opaque white so the ripple covers the whole shape.
            DrawableCompat.setTint(this.rippleDrawable, Color.WHITE);
            colorStateList = RippleUtils.sanitizeRippleDrawableColor(this.rippleColor);
            LayerDrawable d = new LayerDrawable(new Drawable[]{surfaceLayer,
                    buttonLayer});
            // The inset applies to both layers, leaving a gap between the view's edge and the
            // visible background.
            InsetDrawable insetDrawable = new InsetDrawable(d, this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
            drawable = this.rippleDrawable;
            drawable = new RippleDrawable(colorStateList, insetDrawable, drawable);
            // RippleDrawable is a LayerDrawable, so the cast holds: layer 0 is the InsetDrawable
            // content and layer 1 the mask.
            this.layers = (LayerDrawable) drawable;
        } else {
            ShapeAppearanceModel shapeAppearance = this.shapeAppearance;
            this.rippleDrawable = new RippleDrawableCompat(shapeAppearance);
            DrawableCompat.setTintList(this.rippleDrawable, RippleUtils.sanitizeRippleDrawableColor(this.rippleColor));
            Drawable[] drawableArray = new Drawable[]{surfaceLayer, buttonLayer,
                    this.rippleDrawable};
            this.layers = new LayerDrawable(drawableArray);
            InsetDrawable insetDrawable = new InsetDrawable(this.layers, this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
            drawable = insetDrawable;
        }
        
        this.button.setBackground(drawable);
        // Looks up the same button layer again through layers and sets its elevation once the
        // background is in place.
        buttonLayer = this.getButtonLayer(false);
        
        if (buttonLayer != null)
            buttonLayer.setElevation(this.elevation);
    }

    public final void updateTint() {
        // Reapplies only the stroke width and colors, without rebuilding. It does nothing while
        // layers is null, and the surface layer is updated only when the button layer exists.
        MaterialShapeDrawable buttonLayer = this.getButtonLayer(false);
        MaterialShapeDrawable surfaceLayer = this.getButtonLayer(true);
        
        if (buttonLayer != null) {
            float width = this.strokeWidth;
            ColorStateList colorStateList = this.strokeColor;
            buttonLayer.setStrokeWidth(width);
            buttonLayer.setStrokeColor(colorStateList);
            
            if (surfaceLayer != null) {
                width = this.strokeWidth;
                int surfaceColor = this.useSurfaceColor ? CommonUtils.resolveColor(this.button, R.attr.colorSurface) : 0;
                surfaceLayer.setStrokeWidth(width);
                colorStateList = ColorStateList.valueOf(surfaceColor);
                surfaceLayer.setStrokeColor(colorStateList);
            }
        }
    }

    public final Shapeable getShapeDrawable() {
        LayerDrawable layerDrawable = this.layers;
        // Needs at least two layers; returns null before any background is built.
        if (layerDrawable != null && layerDrawable.getNumberOfLayers() > 1) {
            int count = layerDrawable.getNumberOfLayers();
            Drawable drawable = count > 2 ? layerDrawable.getDrawable(2) : layerDrawable.getDrawable(1);
            return (Shapeable) drawable;
        }
        return null;
    }

    public final MaterialShapeDrawable getButtonLayer(boolean surface) {
        LayerDrawable layerDrawable = this.layers;
        if (layerDrawable != null && layerDrawable.getNumberOfLayers() > 0) {
            if (RIPPLE_SUPPORTED) {
                // Layer 0 of the RippleDrawable is the InsetDrawable around the two-layer stack.
                InsetDrawable insetDrawable = (InsetDrawable) layerDrawable.getDrawable(0);
                layerDrawable = (LayerDrawable) insetDrawable.getDrawable();
            }
            
            // surface false gives the button layer at index 1; true gives the surface layer at
            // index 0.
            int index = !surface ? 1 : 0;
            return (MaterialShapeDrawable) layerDrawable.getDrawable(index);
        }
        return null;
    }

    /**
     * Example: with top padding 10, old insetTop 4 and new top 6, the padding becomes 10 + 6 - 4 =
     * 12. The content keeps its distance from the visible background.
     */
    public final void setInternalInsets(int top, int bottom) {
        MaterialButton textView = this.button;
        int paddingStart = ViewCompat.getPaddingStart(textView);
        int paddingTop = textView.getPaddingTop();
        int paddingEnd = ViewCompat.getPaddingEnd(textView);
        int paddingBottom = textView.getPaddingBottom();
        int oldTop = this.insetTop;
        int oldBottom = this.insetBottom;
        this.insetBottom = bottom;
        this.insetTop = top;
        // With a layout present, the new insets are only stored and take effect at the next
        // rebuild.
        if (!this.hasLayout) {
            this.updateInternalBackground();
        }
        ViewCompat.setPaddingRelative(textView, paddingStart, paddingTop + top - oldTop, paddingEnd, paddingBottom + bottom - oldBottom);
    }
}
