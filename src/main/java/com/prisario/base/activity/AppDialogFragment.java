package com.prisario.base.activity;

/**
 * Name some files use for the bottom-sheet dialog base. It adds nothing to BaseDialogFragment.
 */
public abstract class AppDialogFragment extends BaseDialogFragment {
}
