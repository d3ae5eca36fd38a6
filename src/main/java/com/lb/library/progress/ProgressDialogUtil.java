/*
 * Builds a waiting dialog entirely in code: a horizontal LinearLayout holding a ProgressBar and an
 * optional TextView, on a rounded background in the builder's colour. show(Activity, String) fills
 * a default Builder with the message. show(Activity, Builder) does the building, registers the
 * dialog with DialogManager and shows it, returning null instead when the activity is finishing or
 * destroyed. All sizes are dp values multiplied by the screen density.
 */
package com.lb.library.progress;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lb.library.dialog.DialogManager;

/**
 * A small modal "please wait" dialog: a spinner and a message. It is registered with
 * DialogManager, whose dismiss() / dismissAll() close it.
 */
public final class ProgressDialogUtil {

    private ProgressDialogUtil() {
    }

    /**
     * Shows a waiting dialog with {@code message} that the user cannot cancel.
     */
    public static Dialog show(Activity activity, String message) {
        Builder builder = Builder.create(activity);
        builder.message = message;
        return show(activity, builder);
    }

    public static Dialog show(Activity activity, Builder builder) {
        // A dialog cannot be shown on a finishing or destroyed activity, so callers must handle a
        // null result.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        // 20dp of padding, which is 60px at density 3. The same value is reused as the gap between
        // the spinner and the text.
        int padding = (int) (20 * density);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(8 * density);
        content.setBackground(background);

        ProgressBar progressBar = new ProgressBar(activity);
        // The spinner is a fixed 36dp square.
        int size = (int) (36 * density);
        content.addView(progressBar, new LinearLayout.LayoutParams(size, size));

        if (builder.message != null) {
            TextView text = new TextView(activity);
            text.setText(builder.message);
            text.setTextColor(builder.messageColor);
            // The size is applied as raw pixels, so callers pass values that are already
            // converted. Zero or less keeps the TextView's default size.
            if (builder.messageTextSize > 0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.messageTextSize);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = padding;
            content.addView(text, params);
        }

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        // The Builder defaults leave both cancel flags false, so the dialog stays until code
        // closes it, for example through DialogManager.dismiss.
        dialog.setCancelable(builder.cancelable);
        dialog.setCanceledOnTouchOutside(builder.cancelOnTouchOutside);
        if (builder.onKeyListener != null) {
            dialog.setOnKeyListener(builder.onKeyListener);
        }
        Window window = dialog.getWindow();
        if (window != null) {
            // An empty GradientDrawable replaces the window's default frame, so only the rounded
            // content background shows.
            window.setBackgroundDrawable(new GradientDrawable());
            if (!builder.dimEnabled) {
                // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undarkened.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        // The dialog is registered just before show. register prunes first and then appends, so
        // this not-yet-showing dialog is not dropped.
        DialogManager.register(dialog);
        dialog.show();
        return dialog;
    }

    /**
     * Options of the waiting dialog. Text size is in pixels; 0 keeps the default.
     */
    public static class Builder {
        public String message;
        public int messageTextSize;
        public int messageColor = Color.WHITE;
        public int backgroundColor = 0xE6333333;
        public boolean cancelable;
        public boolean cancelOnTouchOutside;
        public boolean dimEnabled = true;
        public DialogInterface.OnKeyListener onKeyListener;

        /**
         * Every call returns a new Builder with the field defaults: white text, dimming on, not
         * cancelable.
         */
        public static Builder create(Activity activity) {
            return new Builder();
        }
    }
}
