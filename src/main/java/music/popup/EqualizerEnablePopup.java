/*
 * Shows a focusable popup, built from the enable-equalizer layout, as a drop-down under an anchor
 * view on a rounded background in the caller's color. Before it is shown, if the anchor sits above
 * the top of the screen, the nearest ancestor that can still scroll up is found and scrolled to
 * its origin. This lets the drop-down appear next to an anchor that is on screen.
 */
package music.popup;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;

import util.ColorUtil;
import util.DensityUtil;
import util.ResourceUtil;

import popupbase.WindowPopup;

public class EqualizerEnablePopup extends WindowPopup<BaseActivity> {
    private final int color;

    public EqualizerEnablePopup(BaseActivity baseActivity, int color) {
        super(baseActivity, false);
        this.color = color;
        init();
    }

    @Override
    protected int getAnimStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected Drawable getBackground() {
        return ColorUtil.createRoundDrawable(DensityUtil.dp2px(activity, 4), color);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_enable_equalizer;
    }

    @Override
    protected boolean isOutsideTouchable() {
        return false;
    }

    @Override
    protected boolean isFocusable() {
        return true;
    }

    @Override
    protected void showAt(View anchorView) {
        int[] pos = new int[2];
        anchorView.getLocationOnScreen(pos);
        // A negative screen y means the anchor lies above the top edge.
        if (pos[1] < 0) {
            View scrollView = null;
            View view = anchorView;
            while (true) {
                ViewParent viewParent = view.getParent();
                if (viewParent instanceof View) {
                    view = (View) viewParent;
                    // Stops at the first ancestor that can scroll further up; the walk ends with
                    // no match once the parent is not a View, such as the view root.
                    if (view.canScrollVertically(-1)) {
                        scrollView = view;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (scrollView != null) {
                view.scrollTo(0, 0);
            }
        }
        // In right-to-left layouts the popup is shifted left by the anchor's width; vertically it
        // always sits 8 dp below the anchor.
        window.showAsDropDown(anchorView, ResourceUtil.isRtl(activity) ? -anchorView.getWidth() : 0, DensityUtil.dp2px(activity, 8));
    }
}
