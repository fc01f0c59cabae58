/*
 * Builds an input dialog in two stages. addInput calls stack labelled boxes into config.container,
 * while the title, button and cancel setters pass straight to the AlertDialog.Builder. show
 * attaches the container as the dialog's view and shows it, so every box must be added before show
 * is called.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.zenvotro.nicev.WrappedInputBox;

/**
 * Alert dialog whose body is a column of labelled input boxes (WrappedInputBox around an
 * EditText) held by config.
 */
public final class InputDialogBuilder {
    public final DialogConfig config;
    public final AlertDialog.Builder builder;

    public InputDialogBuilder(Context context) {
        config = new DialogConfig(context);
        builder = new AlertDialog.Builder(context);
    }

    /**
     * Adds a box labelled label, height pixels high, whose EditText holds value.
     */
    public final WrappedInputBox addInput(String label, int height, String value) {
        Context context = config.context;
        WrappedInputBox box = new WrappedInputBox(context);
        box.setFocusColor(config.focusColor);
        // Full width at a fixed height in pixels; LinearLayout params let config.addView set the
        // gap above the box.
        box.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        EditText input = new EditText(context);
        input.setText(value);
        // Drops the EditText's own background so only the wrapper is drawn around it.
        input.setBackground(null);
        input.setSingleLine(true);
        box.setText(label);
        box.addView(input, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        config.addView(box, true);
        return box;
    }

    public final void setTitle(String title) {
        builder.setTitle(title);
    }

    public final void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    public final void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
    }

    public final void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
    }

    public final AlertDialog show() {
        // Setting the view here rather than in the constructor picks up every box added so far.
        builder.setView(config.container);
        return builder.show();
    }
}
