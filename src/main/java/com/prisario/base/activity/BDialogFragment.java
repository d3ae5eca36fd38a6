package com.prisario.base.activity;

/**
 * Another name for the bottom-sheet dialog base, the type follow-up dialogs are held as. It adds
 * nothing to BaseDialogFragment.
 */
public abstract class BDialogFragment extends AppDialogFragment {
}
