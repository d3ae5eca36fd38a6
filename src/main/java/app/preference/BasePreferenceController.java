/*
 * Base for controllers that each wire one group of preference views on a BaseActivity; every hook
 * is an empty default that subclasses override as needed.
 */
package app.preference;

import com.prisario.music.activity.base.BaseActivity;

import theme.Theme;

public abstract class BasePreferenceController {
    protected final BaseActivity activity;

    public BasePreferenceController(BaseActivity activity) {
        this.activity = activity;
    }

    public void onThemeChanged(Theme theme) {

    }

    public void onEvent(Object messageEvent) {

    }

    public void onStart() {

    }

    public void onRefresh() {

    }

    public void onResume() {

    }
}
