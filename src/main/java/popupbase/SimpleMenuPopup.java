/*
 * Passes the activity and initNow flag straight to MenuPopup; subclasses still supply createItems
 * and onItemClick.
 */
package popupbase;

import com.prisario.music.activity.base.BaseActivity;

/**
 * A popup menu with no extra behaviour over MenuPopup.
 */
public abstract class SimpleMenuPopup<A extends BaseActivity> extends MenuPopup<A> {

    public SimpleMenuPopup(A activity, boolean initNow) {
        super(activity, initNow);
    }
}
