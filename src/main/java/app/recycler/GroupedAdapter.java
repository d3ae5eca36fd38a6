/*
 * Flattens groups of child rows into one RecyclerView list through a prefix-sum table,
 * groupStarts, that maps each group to the flat position of its header. updatePositions rebuilds
 * the table from the subclass counts, and item count, view type and binding all read it, so every
 * position lookup goes through findGroup's binary search.
 */
package app.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * An adapter of groups, each a group row followed by its child rows. Subclasses give the group
 * and child counts and make and bind both kinds of holder; this class lays them out as one flat
 * list. After the counts change, call updatePositions before notifying the change, or refresh to
 * rebuild everything.
 */
public abstract class GroupedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;

    /** Flat position of each group row; one extra entry holds the total row count. */
    private int[] groupStarts = new int[]{0};

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract VH onCreateGroupHolder(ViewGroup parent);

    public abstract VH onCreateChildHolder(ViewGroup parent);

    public abstract void onBindGroupHolder(VH holder, int groupPosition, List<Object> payloads);

    public abstract void onBindChildHolder(VH holder, int groupPosition, int childPosition, List<Object> payloads);

    /**
     * Recounts the rows of every group.
     */
    public void updatePositions() {
        int groups = getGroupCount();
        int[] starts = new int[groups + 1];
        int position = 0;
        for (int g = 0; g < groups; g++) {
            starts[g] = position;
            // Each group takes its header row plus its children; e.g. child counts 2, 0, 3 give
            // starts 0, 3, 4 and a total of 8.
            position += 1 + getChildCount(g);
        }
        starts[groups] = position;
        // The new table is swapped in only after every entry is set.
        groupStarts = starts;
    }

    /**
     * Recounts the rows and rebinds the whole list.
     */
    public void refresh() {
        updatePositions();
        notifyDataSetChanged();
    }

    /**
     * The group whose rows include a flat position.
     */
    private int findGroup(int position) {
        int low = 0;
        // Only group entries are searched, not the trailing total; with no groups high is -1 and 0
        // is returned.
        int high = groupStarts.length - 2;
        while (low < high) {
            // Rounding the midpoint up guarantees progress when low becomes mid. With starts 0, 3,
            // 4, 8 and position 5: mid 1 gives low 1, mid 2 gives low 2, so group 2.
            int mid = (low + high + 1) >>> 1;
            if (groupStarts[mid] <= position) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    @Override
    public int getItemCount() {
        return groupStarts[groupStarts.length - 1];
    }

    @Override
    public int getItemViewType(int position) {
        return groupStarts[findGroup(position)] == position ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupHolder(parent) : onCreateChildHolder(parent);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        int group = findGroup(position);
        // child is -1 on the header row; position 5 in group 2 (start 4) gives child 0.
        int child = position - groupStarts[group] - 1;
        if (child < 0) {
            onBindGroupHolder(holder, group, payloads);
        } else {
            onBindChildHolder(holder, group, child, payloads);
        }
    }
}
