/*
 * Builds a themed dialog from a plain field holder. The constructor inflates the layout, hides an
 * empty title, message or button, moves an optional content view into the dialog and applies the
 * current theme with this dialog as the tag handler. show creates it only for a live activity,
 * sizes the window after showing it and registers it with DialogManager so it can be closed
 * together with other dialogs.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.lb.library.dialog.DialogManager;
import com.prisario.base.activity.BaseDialog;

import app.skin.NativeAdStyleListener;
import audio.player.music.equalizer.musicplayer.R;
import theme.Theme;
import theme.ThemeManager;
import util.DensityUtil;
import util.ScreenUtil;

/**
 * A themed dialog with a title, a message or a custom view, and up to two buttons. A button
 * without text is hidden. A button click goes to its listener, which closes the dialog itself
 * when the action is accepted; a button without a listener just closes it.
 */
public class ConfirmDialog extends AppCompatDialog implements NativeAdStyleListener {

    /**
     * What the dialog shows. Every field is optional.
     */
    public static class ConfirmDialogBuilder {
        public String title;
        public String message;
        public View contentView;
        public String positiveText;
        public String negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnDismissListener onDismissListener;
        /**
         * A WindowManager.LayoutParams soft input mode; 0 keeps the default.
         */
        public int softInputMode;
    }

    private ConfirmDialog(Context context, ConfirmDialogBuilder builder) {
        super(context);
        // Window features must be requested before setContentView is called.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.base_confirm_dialog, null);
        setText((TextView) view.findViewById(R.id.base_confirm_title), builder.title);
        setText((TextView) view.findViewById(R.id.base_confirm_message), builder.message);
        if (builder.contentView != null) {
            // A view can have only one parent, so it is taken from any earlier parent before being
            // added here.
            if (builder.contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.contentView.getParent()).removeView(builder.contentView);
            }
            FrameLayout content = view.findViewById(R.id.base_confirm_content);
            content.addView(builder.contentView);
            content.setVisibility(View.VISIBLE);
        }
        bindButton((TextView) view.findViewById(R.id.base_confirm_positive), builder.positiveText,
                builder.positiveListener, DialogInterface.BUTTON_POSITIVE);
        bindButton((TextView) view.findViewById(R.id.base_confirm_negative), builder.negativeText,
                builder.negativeListener, DialogInterface.BUTTON_NEGATIVE);
        setContentView(view);
        setOnDismissListener(builder.onDismissListener);
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        getWindow().setBackgroundDrawable(theme.getDialogBackground());
        if (builder.softInputMode != 0) {
            getWindow().setSoftInputMode(builder.softInputMode);
        }
        // The theme is applied last, after all text and visibility is set, with this dialog's
        // applyTheme handling tagged views.
        ThemeManager.getInstance().applyTheme(view, theme, this);
    }

    private static void setText(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    /**
     * which is BUTTON_POSITIVE or BUTTON_NEGATIVE and is passed on, so one listener can serve both
     * buttons.
     */
    private void bindButton(TextView button, String text, final DialogInterface.OnClickListener listener, final int which) {
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(v -> {
            if (listener != null) {
                // The dialog stays open unless the listener dismisses it.
                listener.onClick(ConfirmDialog.this, which);
            } else {
                dismiss();
            }
        });
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return BaseDialog.applyDialogTag(theme, tag, view);
    }

    /**
     * Shows the dialog unless the activity is finishing.
     *
     * @return the dialog, or null when it was not shown
     */
    public static ConfirmDialog show(Activity activity, ConfirmDialogBuilder builder) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ConfirmDialog dialog = new ConfirmDialog(activity, builder);
        dialog.show();
        // The width is set only after show, once the dialog's window is in use.
        fitWidth(activity, dialog.getWindow());
        // Registered with DialogManager, whose dismissAll is what HapticUtils calls.
        DialogManager.register(dialog);
        return dialog;
    }

    /**
     * 85% of the screen's short side, at most 400dp.
     */
    static void fitWidth(Activity activity, Window window) {
        int shortSide = Math.min(ScreenUtil.getScreenWidth(activity), ScreenUtil.getScreenHeight(activity));
        // Multiplying before dividing keeps integer math from truncating 85/100 to 0. On a 1080 x
        // 2340 screen where 400dp is 1200 px, 1080 * 85 / 100 is 918, which is below 1200, so the
        // width is 918.
        int width = Math.min(shortSide * 85 / 100, DensityUtil.dp2px(activity, 400));
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
