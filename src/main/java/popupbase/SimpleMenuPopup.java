package popupbase;

import com.prisario.music.activity.base.BaseActivity;

/**
 * Name one popup uses for the popup menu base. It adds nothing to MenuPopup.
 */
public abstract class SimpleMenuPopup<A extends BaseActivity> extends MenuPopup<A> {

    public SimpleMenuPopup(A activity, boolean initNow) {
        super(activity, initNow);
    }
}
