/*
 * Keeps one shared manager over ColorThemeFactory that hands out and stores the current theme and
 * colours view trees with it. The first read of the current theme also starts a one-off background
 * prepare of that theme. If the prepare succeeds and the theme is still current, it is set again
 * on the main thread so the factory tells its screens once more. Theming walks the tree
 * depth-first and carries the nearest listener stored in a view's theme_style_listener tag down to
 * its children. The static helpers read and write the custom colour in the color_theme preferences
 * and load picture-theme bitmaps through BitmapUtils.
 */
package theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import audio.player.music.equalizer.musicplayer.R;

import app.skin.NativeAdStyleListener;
import app.skin.ThemeFactory;
import app.theme.BitmapUtils;
import app.theme.ColorThemeFactory;
import preference.PreferenceBase;
import util.AppContext;

/**
 * Entry point of theming. It hands out the current theme of its factory (ColorThemeFactory) and
 * applies a theme to view trees: every view with a tag is offered to the listener registered for
 * it or its nearest registered ancestor, then to the listener passed in, then to the factory's
 * default listener, until one returns true.
 */
public final class ThemeManager {

    private static final String KEY_CUSTOM_COLOR = "theme_custom_color";
    private static final int DEFAULT_CUSTOM_COLOR = 0xFFFEC306;

    /**
     * The field is volatile so that the double-checked locking in getInstance gives other threads
     * a fully constructed manager.
     */
    private static volatile ThemeManager instance;

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    private final ThemeFactory themeFactory;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The theme that was handed to a background prepare at start-up. */
    private Theme preparedTheme;

    private ThemeManager() {
        themeFactory = ColorThemeFactory.getInstance();
    }

    public ThemeFactory getThemeFactory() {
        return themeFactory;
    }

    /**
     * The theme restored at start-up is prepared once in the background; when its picture is
     * loaded the screens are told again, so they swap the placeholder background for it.
     */
    public Theme getCurrentTheme() {
        Theme theme = themeFactory.getCurrentTheme();
        // Only a call that finds no stored theme starts a prepare; once getCurrentTheme or
        // setCurrentTheme has stored one, this branch is skipped.
        if (preparedTheme == null) {
            preparedTheme = theme;
            final Context context = AppContext.getInstance().getContext();
            new Thread(() -> {
                // prepare runs off the main thread; a false result posts nothing, so the screens
                // keep what they have.
                if (theme.prepare(context)) {
                    mainHandler.post(() -> {
                        // If another theme was picked while the picture loaded, nothing is done;
                        // otherwise the same object is set again, and that is what makes the
                        // screens refresh.
                        if (themeFactory.getCurrentTheme() == theme) {
                            themeFactory.setCurrentTheme(theme);
                        }
                    });
                }
            }, "theme-prepare").start();
        }
        return theme;
    }

    /**
     * Stores the theme and notifies the screens on the main thread; from another thread the change
     * is posted there.
     */
    public void setCurrentTheme(final Theme theme) {
        // Storing the theme here keeps a later getCurrentTheme from starting a start-up prepare
        // for it.
        preparedTheme = theme;
        // The factory's setCurrentTheme only ever runs on the main thread, called either directly
        // or through mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            themeFactory.setCurrentTheme(theme);
        } else {
            mainHandler.post(() -> themeFactory.setCurrentTheme(theme));
        }
    }

    public void applyTheme(View root) {
        applyTheme(root, null, null);
    }

    public void applyTheme(View root, Theme theme) {
        applyTheme(root, theme, null);
    }

    /**
     * Also remembers the listener on root (a view tag), for later walks that start above it.
     */
    public void applyTheme(View root, NativeAdStyleListener listener) {
        applyTheme(root, null, listener);
    }

    /**
     * @param theme    null for the current theme
     * @param listener may be null
     */
    public void applyTheme(View root, Theme theme, NativeAdStyleListener listener) {
        if (root == null) {
            return;
        }
        if (theme == null) {
            // The theme is resolved once here, so every view in the walk gets the same object.
            theme = getCurrentTheme();
        }
        if (listener != null) {
            // walk reads this tag straight back at root, so at the root the registered and the
            // passed-in listener are the same object.
            root.setTag(R.id.theme_style_listener, listener);
        }
        // The walk starts with no inherited listener; the root's own tag may supply one.
        walk(root, theme, null, listener);
    }

    /**
     * Themes one view for a tag given in code (not its android:tag). Callers repeat it on every
     * theme change.
     */
    public void applyTag(View view, NativeAdStyleListener listener, Object tag) {
        if (view == null || listener == null) {
            return;
        }
        listener.applyTheme(getCurrentTheme(), tag, view);
    }

    private void walk(View view, Theme theme, NativeAdStyleListener registered, NativeAdStyleListener listener) {
        // A listener tagged on this view replaces the inherited one for this view and its subtree
        // only; siblings are unaffected because registered is a parameter.
        Object own = view.getTag(R.id.theme_style_listener);
        if (own instanceof NativeAdStyleListener) {
            registered = (NativeAdStyleListener) own;
        }
        // Only views with a plain tag are themed, and the listeners decide what to do from that
        // tag.
        Object tag = view.getTag();
        if (tag != null) {
            // The registered listener is asked first, then the passed-in one (skipped when it is
            // the same object, so it is not asked twice), then the factory default, whose result
            // is ignored because nothing is left to try.
            boolean handled = registered != null && registered.applyTheme(theme, tag, view);
            if (!handled && listener != null && listener != registered) {
                handled = listener.applyTheme(theme, tag, view);
            }
            if (!handled) {
                themeFactory.getStyleListener().applyTheme(theme, tag, view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order, each with the listener in force at this view.
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(group.getChildAt(i), theme, registered, listener);
            }
        }
    }

    /**
     * The colour the user mixed last in the colour picker.
     */
    public static int getCustomColor() {
        // The factory clears the prefs file the first time it runs, so it must exist first.
        getInstance();
        // When the key has never been stored, DEFAULT_CUSTOM_COLOR is returned.
        return new PreferenceBase("color_theme").getInt(KEY_CUSTOM_COLOR, DEFAULT_CUSTOM_COLOR);
    }

    public static void setCustomColor(int color) {
        getInstance();
        new PreferenceBase("color_theme").putInt(KEY_CUSTOM_COLOR, color);
    }

    /**
     * Preview of an old-model picture theme: its thumbnail, not blurred.
     */
    public static Bitmap loadPreviewBitmap(Context context,
            com.prisario.music.model.theme.PictureColorTheme theme) {
        // The thumbnail path goes through toPicturePath, so asset urls reach BitmapUtils as plain
        // asset paths.
        return BitmapUtils.loadBlurredBitmap(toPicturePath(theme.getThumbPath()), 0);
    }

    /**
     * Background of an old-model picture theme: its picture blurred by the theme's blur.
     */
    public static Bitmap loadBackgroundBitmap(Context context,
            com.prisario.music.model.theme.PictureColorTheme theme) {
        return BitmapUtils.loadBlurredBitmap(toPicturePath(theme.getPath()), theme.getBlur());
    }

    /**
     * The old model stores asset thumbnails as file:///android_asset/ urls; BitmapUtils takes
     * asset paths as they are ("skin/...").
     */
    private static String toPicturePath(String path) {
        String assetPrefix = "file:///android_asset/";
        if (path != null && path.startsWith(assetPrefix)) {
            return path.substring(assetPrefix.length());
        }
        return path;
    }
}
