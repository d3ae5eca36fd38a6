package base;

import com.prisario.base.activity.BaseDialogFragment;

/**
 * Name one dialog uses for the bottom-sheet dialog base. It adds nothing to BaseDialogFragment.
 */
public abstract class BaseContentDialog extends BaseDialogFragment {
}
