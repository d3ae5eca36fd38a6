/*
 * Gives fragments a shared lifecycle. onAttach keeps the host as a BaseActivity, onCreateView
 * inflates getLayoutId and passes the view to the three-argument onViewCreated hook, and the
 * framework's onViewCreated then applies the current theme and song. Background loads run loadData
 * through AsyncRunner and return the result to onUpdate through a main-thread Handler, dropping it
 * once the fragment is destroyed or has no view. Named main-thread tasks go through TaskHelper and
 * are cancelled in onDestroyView.
 */
package base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import app.core.FragmentRef;
import app.fragment.LibraryFragment;
import app.skin.NativeAdStyleListener;
import app.task.TaskHelper;
import data.AsyncRunner;
import lifecycle.ActivityCallback;
import player.MusicPlayer;
import theme.Theme;
import theme.ThemeManager;
import util.ScreenUtil;

/**
 * Base of the app's fragments. It inflates getLayoutId, hands the view to onViewCreated, themes
 * it and reports the current song once. The host BaseActivity passes the player callbacks on to
 * every fragment that has a view. A fragment loads its data with startLoading: loadData runs on
 * the library thread and onUpdate gets the result on the main thread.
 */
public abstract class BaseFragment extends Fragment implements ActivityCallback, NativeAdStyleListener, FragmentRef<BaseActivity> {

    protected BaseActivity activity;
    /**
     * The same host as activity.
     */
    protected BaseActivity context;
    protected View rootView;
    protected boolean isTablet;

    /**
     * Bound to the main looper, so onUpdate always runs on the UI thread whatever thread ran
     * loadData.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TaskHelper taskHelper = new TaskHelper();
    /**
     * Set in onDestroy and checked before a result is delivered, so late loads never reach a
     * destroyed fragment.
     */
    private boolean destroyed;

    protected abstract int getLayoutId();

    /**
     * Binds the views of the inflated layout.
     */
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; the cast throws ClassCastException for any other
        // activity.
        activity = (BaseActivity) context;
        this.context = activity;
        isTablet = ScreenUtil.isTablet(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching (false), because the framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        onViewCreated(rootView, inflater, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the subclass has bound its views in the hook, so the theme and current song
        // reach views that exist.
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
        onMusicChanged(MusicPlayer.getInstance().getCurrentMusic());
    }

    @Override
    public void onDestroyView() {
        // Cancelled before the view goes, so waiting tasks never run against a destroyed view.
        taskHelper.cancelAll();
        super.onDestroyView();
        // Cleared so onThemeChanged skips theming until the next view is created.
        rootView = null;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        // Drops pending result posts; passing null matches every callback and message on this
        // handler.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * The library's pager resumes the page it shows: that page then takes the floating button.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only pages hosted inside LibraryFragment ask the host to refresh its state when they
        // resume.
        if (getParentFragment() instanceof LibraryFragment) {
            activity.refreshState();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibleChanged(!hidden);
    }

    /**
     * Called when the host shows or hides this fragment.
     */
    protected void onVisibleChanged(boolean isVisible) {
    }

    public void startLoading() {
        startLoading(null);
    }

    /**
     * Loads with a parameter that loadData and onUpdate receive, so one fragment can tell several
     * kinds of load apart. Results arrive in the order the loads were started.
     */
    public void startLoading(final Object param) {
        AsyncRunner.execute(() -> {
            final Object result = loadData(param);
            mainHandler.post(() -> {
                // Checked when the result arrives, not when the load starts. A fragment destroyed
                // or left without a view in the meantime discards the result.
                if (!destroyed && getView() != null) {
                    onUpdate(param, result);
                }
            });
        });
    }

    /**
     * Runs on the library thread.
     */
    protected Object loadData(Object param) {
        return null;
    }

    protected void onUpdate(Object param, Object result) {
    }

    /**
     * Posts a named task to the main thread; with replace it takes the place of a task of the same
     * name that has not run yet. Tasks still waiting are dropped with the view.
     */
    protected void runTask(TaskHelper.Task task, boolean replace) {
        taskHelper.post(task, replace);
    }

    /**
     * A child fragment by tag, or null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getFragment(String tag) {
        // The cast is unchecked, so a fragment of another type under the tag throws
        // ClassCastException where the result is assigned.
        return (T) getChildFragmentManager().findFragmentByTag(tag);
    }

    public FragmentManager getHostFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    /**
     * Binds the host's floating button and list location view to this page. By default a page has
     * neither.
     */
    public void setupFab(CustomFloatingActionButton fab, RecyclerLocationView locationView) {
        if (fab != null) {
            // Both null actions are passed, so the button carries no action for this page.
            fab.setAction(null, null);
        }
        if (locationView != null) {
            locationView.setAllowShown(false);
        }
    }

    /**
     * Shows this page's "more" menu at the anchor. A page without one does nothing.
     */
    public void showMoreMenu(View anchor) {
    }

    public void onBackPressed() {
        activity.onBackPressed();
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // rootView is null before onCreateView and after onDestroyView, so a theme change then is
        // ignored. onViewCreated applies the current theme again to the next view.
        if (rootView != null) {
            ThemeManager.getInstance().applyTheme(rootView, theme, this);
        }
    }
}
