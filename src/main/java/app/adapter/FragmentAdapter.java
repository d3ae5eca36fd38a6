/*
 * Adds tabs and fragment tags to a FragmentStateAdapter: subclasses give a title per position,
 * attach links a TabLayout to the pager through TabLayoutMediator, and makeFragmentTag rebuilds
 * the tag under which a page can be found.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * ViewPager2 pages hosted by a fragment, with a title per page for the tabs.
 */
public abstract class FragmentAdapter extends FragmentStateAdapter {

    public FragmentAdapter(Fragment fragment) {
        super(fragment);
    }

    public abstract String getPageTitle(int position);

    /**
     * Builds one tab per page, titled by getPageTitle, and keeps tabs and pages in step. The pager
     * must already have this adapter.
     */
    public void attach(TabLayout tabLayout, ViewPager2 viewPager) {
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(getPageTitle(position))).attach();
    }

    /**
     * The tag under which the page at position sits in the host's child FragmentManager.
     * ViewPager2 tags pages by item id alone, so viewId does not enter it.
     */
    public String makeFragmentTag(int viewId, int position) {
        // E.g. with the default getItemId, which returns the position, page 2 is tagged "f2".
        return "f" + getItemId(position);
    }
}
