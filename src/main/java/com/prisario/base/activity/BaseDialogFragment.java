/*
 * Base for bottom-sheet dialog fragments hosted by a BaseActivity. onCreateView keeps the view
 * that createContentView returns. onViewCreated, and later theme changes, set its background and
 * theme its tagged views through BaseDialog.applyDialogTag. onStart opens the sheet fully with a
 * transparent container. The kept view is dropped in onDestroyView, so theme calls after that do
 * nothing.
 */
package com.prisario.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.prisario.music.activity.base.BaseActivity;

import app.skin.NativeAdStyleListener;
import lifecycle.ActivityCallback;
import theme.Theme;
import theme.ThemeManager;

/**
 * Base of the bottom-sheet dialogs. A subclass supplies its content in createContentView; the base
 * puts it on the theme's dialog background, themes the tagged views and passes on the player
 * callbacks while the dialog is open. activity stays set after the dialog is dismissed, for work
 * that finishes later.
 */
public abstract class BaseDialogFragment extends BottomSheetDialogFragment implements NativeAdStyleListener, ActivityCallback {

    /**
     * Public, so the helpers of a dialog (listeners, tasks) can use it after the dialog closed.
     */
    public BaseActivity activity;
    /**
     * Null before onCreateView and after onDestroyView; onStart and onThemeChanged check for that.
     */
    private View contentView;

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host is a BaseActivity. The field is never cleared
        // here, so it outlives the view.
        activity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = createContentView(inflater, container, savedInstanceState);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Themes the content as soon as it exists; later changes arrive through onThemeChanged.
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    /**
     * Opens the sheet fully, so a tall content is not cut at the peek height. The sheet's own
     * container is made transparent, so the theme's rounded background shows.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // With setSkipCollapsed, dragging the sheet down dismisses it instead of stopping at the
        // peek height.
        if (dialog instanceof BottomSheetDialog) {
            ((BottomSheetDialog) dialog).getBehavior().setSkipCollapsed(true);
            ((BottomSheetDialog) dialog).getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        // The parent is the sheet's container. Clearing its colour stops it painting over the
        // rounded corners of the content background.
        if (contentView != null && contentView.getParent() instanceof View) {
            ((View) contentView.getParent()).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Whether the user can drag the sheet down; turned off while a seek bar in it is held.
     */
    public void setDraggable(boolean draggable) {
        Dialog dialog = getDialog();
        // Does nothing when there is no BottomSheetDialog.
        if (dialog instanceof BottomSheetDialog) {
            ((BottomSheetDialog) dialog).getBehavior().setDraggable(draggable);
        }
    }

    /**
     * The manager that follow-up dialogs are shown with; it outlives this dialog.
     */
    public FragmentManager getDialogManager() {
        // Uses the activity's manager rather than this fragment's child manager, so a dialog shown
        // through it survives this one closing. activity must already be attached.
        return activity.getSupportFragmentManager();
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return BaseDialog.applyDialogTag(theme, tag, view);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        if (contentView != null) {
            // The background goes on the content view itself, because onStart made the sheet
            // container transparent.
            contentView.setBackground(theme.getDialogBackground());
            ThemeManager.getInstance().applyTheme(contentView, theme, this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference stops the destroyed view tree being kept alive and makes later
        // theme calls skip it.
        contentView = null;
    }
}
