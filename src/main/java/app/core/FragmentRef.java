package app.core;

import androidx.fragment.app.FragmentActivity;

/**
 * A fragment of this app, typed by the activity that hosts it. base.BaseFragment implements it,
 * so a fragment looked up by tag can be held as a FragmentRef before it is used as a BaseFragment.
 */
public interface FragmentRef<A extends FragmentActivity> {
}
