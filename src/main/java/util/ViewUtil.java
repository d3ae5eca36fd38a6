/*
 * Static helpers that set a view's background, visibility, selection and enabled state, and defer
 * work until layout; each public method returns early on a null view, setGone builds on setVisible
 * and setDisabled builds on setEnabledRecursive.
 */
package util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;

/**
 * Small view helpers. A null view is ignored everywhere.
 */
public final class ViewUtil {

    /** Alpha of a view shown as disabled. */
    private static final float DISABLED_ALPHA = 0.4f;

    private ViewUtil() {
    }

    /**
     * Sets the background, keeping the view's padding (some drawables carry their own padding).
     */
    public static void setBackground(View view, Drawable drawable) {
        if (view == null) {
            return;
        }
        // Padding is read before setBackground because a drawable that carries its own padding
        // replaces the view's padding.
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackground(drawable);
        // Restoring the saved values undoes any padding the drawable imposed.
        view.setPadding(left, top, right, bottom);
    }

    public static void setBackgroundColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /**
     * VISIBLE when {@code visible}, otherwise GONE.
     */
    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * GONE when {@code gone}, otherwise VISIBLE.
     */
    public static void setGone(View view, boolean gone) {
        // Inverts the flag and delegates: setGone(v, true) gives GONE and setGone(v, false) gives
        // VISIBLE.
        setVisible(view, !gone);
    }

    /**
     * INVISIBLE (still taking its space) when {@code invisible}, otherwise VISIBLE.
     */
    public static void setInvisible(View view, boolean invisible) {
        if (view != null) {
            view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public static void setSelected(View view, boolean selected) {
        if (view != null) {
            view.setSelected(selected);
        }
    }

    /**
     * Disables or enables the view and all its descendants, and dims the view while disabled.
     */
    public static void setDisabled(View view, boolean disabled) {
        if (view == null) {
            return;
        }
        setEnabledRecursive(view, !disabled);
        // Only the top view's alpha is set; alpha applies to everything the view draws, children
        // included, and re-enabling restores full opacity of 1.
        view.setAlpha(disabled ? DISABLED_ALPHA : 1f);
    }

    /**
     * Depth-first over the whole subtree; every descendant gets the same state, so a child that
     * was disabled on its own is enabled again along with its parent.
     */
    private static void setEnabledRecursive(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledRecursive(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Runs {@code action} once the view has been laid out: at once if it already is, otherwise
     * after its next layout pass.
     */
    public static void runAfterLayout(View view, Runnable action) {
        if (view == null) {
            return;
        }
        // Both checks are needed: a view laid out once may still have a pending layout request
        // that could change its size, and then the action waits for the next pass.
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested()) {
            action.run();
            return;
        }
        // The listener is added to the observer the view has now; when it fires, it asks the view
        // for its observer again because the first one may have been replaced.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver observer = view.getViewTreeObserver();
                // Removing a listener from an observer that is no longer alive throws, hence the
                // check; the listener removes itself so the action runs only once.
                if (observer.isAlive()) {
                    observer.removeOnGlobalLayoutListener(this);
                }
                action.run();
            }
        });
    }
}
