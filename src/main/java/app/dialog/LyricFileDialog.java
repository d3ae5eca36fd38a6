/*
 * Offers rename and delete for one lyric file, passed in the "LyricFile" argument. Tapping either
 * row dismisses this dialog and opens a ConfirmDialog. Delete calls LyricOps.delete. When the
 * result code is positive it nulls references to the file's path through LyricManager, then shows
 * a toast and tells open lyric-list and lrc-browser activities. Rename shows an edit box holding
 * the name without its extension and hands the OK tap to RenameClickListener. That listener
 * continues through RenameResultCallback and RenameRefreshTask. Views tagged "dialogTextButton"
 * are also coloured from the theme.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.LyricFile;

import i4.LyricItem;

import i5.LyricOps;

import java.util.List;

import util.AppDebug;
import utils.EditTextTint;
import l7.InputMethodUtil;
import app.util.TextUtil;
import util.ToastUtil;
import util.ViewUtil;
import util.ColorUtil;

import lifecycle.ActivityCallback;
import com.prisario.base.activity.BaseDialogFragment;

import p5.LyricManager;

import g4.LyricSearcher;
import g4.SearchResult;

import dialog.ConfirmDialog;

import app.theme.TagThemeApplier;

import theme.Theme;
import theme.ThemeManager;

import app.music.helper.DialogBuilders;

import player.MusicPlayer;
import android.view.WindowManager;

public class LyricFileDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Set from the arguments in createContentView; the rename and delete dialogs both work on this
     * object.
     */
    LyricFile lyricFile;

    public static LyricFileDialog newInstance(LyricFile lyricFile) {
        LyricFileDialog dialog = new LyricFileDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("LyricFile", lyricFile);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void showDeleteDialog(final LyricFile lyricFile) {
        ConfirmDialog.ConfirmDialogBuilder builder = DialogBuilders.createConfirmBuilder(activity);
        builder.title = activity.getString(R.string.delete);
        // The confirm message names the file, taken from lyricFile.getName().
        builder.message = activity.getString(R.string.delete_file_tip, lyricFile.getName());
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                // The delete callback uses the result list only for the debug log; the method code
                // decides what happens next.
                LyricOps.delete(lyricFile, new LyricSearcher.Callback() {
                    @Override
                    public void onResult(final List<SearchResult<? extends LyricItem>> items, int method) {
                        if (AppDebug.DEBUG) {
                            Log.e("DebugTag", "onResult :" + method + " succeed:" + items.size());
                        }
                        // A method code above zero counts as success. Zero or below leaves paths
                        // untouched and shows nothing.
                        if (method > 0) {
                            // The old path is replaced with null, and the runnable given here does
                            // the toast and the screen updates.
                            LyricManager.replaceLyricPath(lyricFile.getPath(), null, new Runnable() {
                                public void run() {
                                    ToastUtil.show(activity, R.string.delete_success);
                                    // Walks every registered activity callback. Lyric lists get
                                    // the old path mapped to null, lrc browsers are refreshed, and
                                    // null entries and other activity types are skipped.
                                    for (ActivityCallback callback : MusicPlayer.getInstance().getActivityCallbacks()) {
                                        if (callback != null) {
                                            if (callback instanceof ActivityLyricList) {
                                                ((ActivityLyricList) callback).onLyricPathChanged(LyricFileDialog.this.lyricFile.getPath(), null);
                                            } else if (callback instanceof ActivityLrcBrowser) {
                                                ((ActivityLrcBrowser) callback).refresh();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };
        ConfirmDialog.show(activity, builder);
    }

    private void showRenameDialog(final LyricFile lyricFile) {
        // A fresh edit box is inflated for each rename, themed through the "TAG_DIALOG_EDIT_TEXT"
        // tag and capped at 120 characters.
        final EditText editText = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().applyTag(editText, TagThemeApplier.instance, "TAG_DIALOG_EDIT_TEXT");
        EditTextTint.setMaxLength(editText, 120);
        // The extension is stripped here; RenameClickListener adds ".lrc" back, so "a.lrc" is
        // shown as "a" and saved as "a.lrc".
        editText.setText(TextUtil.removeExtension(lyricFile.getName()));
        Selection.selectAll(editText.getText());
        // The keyboard opens at once; the dismiss listener below closes it again however the
        // dialog ends.
        InputMethodUtil.showSoftInput(editText, activity);

        ConfirmDialog.ConfirmDialogBuilder builder = DialogBuilders.createConfirmBuilder(activity);
        builder.title = activity.getString(R.string.rename);
        builder.contentView = editText;
        // Keeps the keyboard visible and pans the window so the edit box stays in view.
        builder.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        DialogInterface.OnClickListener clickListener = new RenameClickListener(this, editText, lyricFile);
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        };
        // Both button labels are shown in upper case.
        builder.positiveText = activity.getString(R.string.ok).toUpperCase();
        builder.positiveListener = clickListener;
        builder.negativeText = activity.getString(R.string.cancel).toUpperCase();
        builder.negativeListener = cancelListener;
        builder.onDismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                InputMethodUtil.hideSoftInput(editText, activity);
            }
        };
        ConfirmDialog.show(activity, builder);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Text buttons get the dialog text colour and a selector that is transparent at rest and
        // uses the ripple colour when pressed. Returning true marks the tag as handled; other tags
        // fall through to the base class.
        if ("dialogTextButton".equals(tag)) {
            ((TextView) view).setTextColor(theme.getDialogTextColor());
            ViewUtil.setBackground(view, ColorUtil.createSelector(0, theme.getRippleColor()));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        // This menu closes before the follow-up dialog opens; taps on other ids only close it.
        dismiss();
        if (v.getId() == R.id.lyric_rename) {
            showRenameDialog(this.lyricFile);
        } else if (v.getId() == R.id.lyric_delete) {
            showDeleteDialog(this.lyricFile);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.lyricFile = getArguments().getParcelable("LyricFile");
        }
        // Both rows send their taps to onClick, which tells them apart by view id.
        View view = inflater.inflate(R.layout.dialog_lrc_file_operation, null);
        view.findViewById(R.id.lyric_rename).setOnClickListener(this);
        view.findViewById(R.id.lyric_delete).setOnClickListener(this);
        return view;
    }
}
