/*
 * Collects tagged views once in init and then acts as the click listener of each one: a tap on an
 * unselected button asks the listener, and setCheckedPosition marks the chosen button selected and
 * clears the rest. The checked state lives only in the views' selected flags, and nothing happens
 * on taps or setCheckedPosition until init has run.
 */
package widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Single choice among the views of a container that carry a given tag (android:tag), in layout
 * order. The checked view is the selected one. A tap asks the listener, and the tapped view
 * becomes checked only if the listener returns true.
 */
public class ToggleButtonGroup implements View.OnClickListener {
    /**
     * Tagged views in depth-first layout order; a button's position is its index in this list.
     */
    private final List<View> buttons = new ArrayList<>();
    private OnCheckedChangeListener listener;

    /**
     * Collects the descendants of container tagged tag and listens to their taps.
     */
    public void init(ViewGroup container, String tag) {
        // Clearing first lets init be called again on a new container without keeping the old
        // buttons.
        buttons.clear();
        collect(container, tag);
        for (View button : buttons) {
            button.setOnClickListener(this);
        }
    }

    private void collect(ViewGroup group, String tag) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A tagged view is taken whole and its children are not searched; a tag that is not an
            // equal String never matches.
            if (tag.equals(child.getTag())) {
                buttons.add(child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, tag);
            }
        }
    }

    /**
     * Checks the button at position without telling the listener; other positions check none.
     */
    public void setCheckedPosition(int position) {
        // Any position outside the list, for example -1, matches no index and so clears every
        // button.
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setSelected(i == position);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int position = buttons.indexOf(v);
        // Taps on unknown views or on the already selected button are ignored, so the listener
        // hears only real changes.
        if (position < 0 || v.isSelected()) {
            return;
        }
        // With no listener set, every tap is accepted.
        if (listener == null || listener.onCheckedChanged(v, position)) {
            setCheckedPosition(position);
        }
    }

    /**
     * Asked when a button is tapped; returning true checks it.
     */
    public interface OnCheckedChangeListener {
        boolean onCheckedChanged(View view, int position);
    }
}
