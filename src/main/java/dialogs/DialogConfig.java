package dialogs;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.gallatec.testcentreclient.R;

/**
 * Content of an InputDialogBuilder: its context, the focus colour given to its input boxes and
 * the column of views the dialog shows.
 */
public final class DialogConfig {
    public final Context context;
    public int focusColor = Color.parseColor("#303F9F");
    public final LinearLayout container;
    public final int spacing;

    public DialogConfig(Context context) {
        this.context = context;
        spacing = context.getResources().getDimensionPixelSize(R.dimen.small_padding);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(2 * spacing, spacing, 2 * spacing, 0);
    }

    /**
     * Adds the view below the others, keeping its own layout params; spaced puts a gap above it.
     */
    public final void addView(View view, boolean spaced) {
        if (spaced && view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin = spacing;
        }
        container.addView(view);
    }
}
