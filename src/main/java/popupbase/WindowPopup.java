/*
 * Wraps a PopupWindow whose content, background, animation, focus and placement come from
 * overridable hooks. init inflates getLayoutRes, lets onCreateContent fill it, builds the window
 * from the hooks and applies the current theme to the content. show records the anchor and hands
 * placement to showAt. The hooks run during init, so when initNow is true they run inside the
 * constructor, before a subclass has set its own fields.
 */
package popupbase;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.prisario.music.activity.base.BaseActivity;

import app.skin.NativeAdStyleListener;
import theme.Theme;
import theme.ThemeManager;

/**
 * A PopupWindow with the content of getLayoutRes, themed like the screen. init builds the window;
 * a subclass whose content needs its own fields passes initNow false and calls init once they are
 * set. show places it at the anchor: by default as a drop-down, or at getLocation with
 * getGravity when a subclass gives a location.
 */
public abstract class WindowPopup<A extends BaseActivity> implements NativeAdStyleListener {

    protected A activity;
    protected PopupWindow window;
    /**
     * The view the popup was last shown at; it stays set after dismissal, so a follow-up popup
     * can open at the same place.
     */
    protected View anchorView;

    public WindowPopup(A activity, boolean initNow) {
        this.activity = activity;
        if (initNow) {
            init();
        }
    }

    protected abstract int getLayoutRes();

    /**
     * Fills the inflated content.
     */
    protected void onCreateContent(View content) {
    }

    /**
     * The window animation; -1 keeps the platform's default.
     */
    protected int getAnimStyle() {
        return -1;
    }

    protected Drawable getBackground() {
        return ThemeManager.getInstance().getCurrentTheme().getPopupBackground();
    }

    protected boolean isOutsideTouchable() {
        return true;
    }

    protected boolean isFocusable() {
        return true;
    }

    protected int getGravity() {
        return Gravity.NO_GRAVITY;
    }

    /**
     * The screen position for showAtLocation, or null to drop down from the anchor.
     */
    protected int[] getLocation(View anchor) {
        return null;
    }

    protected void init() {
        // Inflated with no parent; the PopupWindow is sized WRAP_CONTENT in both directions.
        View content = activity.getLayoutInflater().inflate(getLayoutRes(), null);
        onCreateContent(content);
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, isFocusable());
        window.setBackgroundDrawable(getBackground());
        window.setOutsideTouchable(isOutsideTouchable());
        window.setAnimationStyle(getAnimStyle());
        ThemeManager.getInstance().applyTheme(content, this);
    }

    public void show(View anchor) {
        anchorView = anchor;
        // anchorView is set even when nothing is shown, so it always holds the last requested
        // place; before init, or while the activity is finishing or destroyed, the call does
        // nothing more.
        if (window == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        showAt(anchor);
    }

    protected void showAt(View anchor) {
        int[] location = getLocation(anchor);
        // location[0] and location[1] are the x and y given to showAtLocation, together with
        // getGravity.
        if (location != null) {
            window.showAtLocation(anchor, getGravity(), location[0], location[1]);
        } else {
            window.showAsDropDown(anchor);
        }
    }

    public void dismissMenu() {
        // Does nothing before init has built the window.
        if (window != null) {
            window.dismiss();
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }
}
