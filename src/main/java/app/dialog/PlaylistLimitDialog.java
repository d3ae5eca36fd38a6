/*
 * Lets the user pick a playlist size limit. Each row in playlist_limit_container shows its
 * selected state on its first child, and one row pairs with a number box. Tapping a row selects it
 * and clears the others, and focusing the number box selects its parent view the same way. OK
 * stores the selected index in PlaylistLimitStore, and passes the typed number only for
 * CUSTOM_INDEX. Cancel only dismisses. The keyboard is hidden whenever the dialog is dismissed.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import audio.player.music.equalizer.musicplayer.R;

import utils.EditTextTint;
import l7.InputMethodUtil;
import util.MusicUtil;
import util.ToastUtil;

import com.prisario.base.activity.BaseDialog;

import theme.Theme;

import y4.PlaylistLimitStore;

public class PlaylistLimitDialog extends BaseDialog implements View.OnClickListener {
    private ViewGroup container;
    private EditText limitEdit;

    public static PlaylistLimitDialog newInstance() {
        return new PlaylistLimitDialog();
    }

    private int getSelectedIndex() {
        // Returns the first row whose first child is selected; with no selected row the result is
        // 4.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (((ViewGroup) container.getChildAt(i)).getChildAt(0).isSelected()) {
                return i;
            }
        }
        return 4;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            EditTextTint.setColors(editText, theme.getDialogTextColor(), theme.getThemeColor());
            // The hint is black or white with alpha 0x4D (about 30%), depending on whether the
            // theme is light.
            editText.setHintTextColor(theme.isLight() ? 0x4D000000 : 0x4DFFFFFF);
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        // Three cases: cancel only dismisses, OK saves and then dismisses, and any other view is
        // treated as a row tap.
        int id = v.getId();
        if (id != R.id.dialog_button_cancel) {
            if (id != R.id.dialog_button_ok) {
                // Example: tapping row 2 selects its first child, clears rows 0, 1, 3 and so on,
                // and leaves the dialog open.
                for (int i = 0; i < container.getChildCount(); i++) {
                    ViewGroup vg = (ViewGroup) container.getChildAt(i);
                    vg.getChildAt(0).setSelected(v == vg);
                }
                return;
            }
            int selectedIndex = getSelectedIndex();
            if (selectedIndex != PlaylistLimitStore.CUSTOM_INDEX) {
                // Preset rows store -1 as the custom value.
                PlaylistLimitStore.setLimit(selectedIndex, -1);
            } else {
                // -1 is the fallback value. Example: "25" saves 25, while "0" or "abc" shows an
                // error and keeps the dialog open.
                int customLimit = MusicUtil.parseInt(EditTextTint.getText(limitEdit, true), -1);
                if (customLimit <= 0) {
                    ToastUtil.show(activity, R.string.input_error);
                    return;
                }
                PlaylistLimitStore.setLimit(selectedIndex, customLimit);
            }
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_playlist_limit, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        this.container = (ViewGroup) view.findViewById(R.id.playlist_limit_container);
        // The stored index picks the initially selected row; if it matches no row, none is
        // selected.
        int index = PlaylistLimitStore.getLimitIndex();
        for (int i = 0; i < this.container.getChildCount(); i++) {
            ViewGroup child = (ViewGroup) this.container.getChildAt(i);
            child.getChildAt(0).setSelected(i == index);
            child.setOnClickListener(this);
        }
        limitEdit = (EditText) view.findViewById(R.id.playlist_limit_edittext);
        limitEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Focusing the number box acts like a tap on its parent view, which selects
                    // the custom row without a separate tap.
                    onClick((View) limitEdit.getParent());
                }
            }
        });
        int limit = PlaylistLimitStore.getCustomLimit();
        // A stored custom limit is shown only when it is positive.
        if (limit > 0) {
            limitEdit.setText(String.valueOf(limit));
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Runs on every dismiss, so the keyboard opened for the number box closes with the dialog.
        InputMethodUtil.hideSoftInput(limitEdit, activity);
    }
}
