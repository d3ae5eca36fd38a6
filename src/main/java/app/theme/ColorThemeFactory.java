/*
 * Saves the current colour or picture theme in the "color_theme" preferences, rebuilds it from
 * them, and builds the list of selectable themes. setCurrentTheme writes every theme field in one
 * batch and then notifies activity callbacks and the player. getCurrentTheme restores the saved
 * theme lazily under a lock, falling back to a default that it does not save. The theme list puts
 * user pictures, kept as "&&"-joined absolute paths under skin_uris, before the items parsed from
 * assets/skin/skin.xml; updateCustomTheme and saveCustomThemes rewrite that path list.
 */
package app.theme;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import audio.player.music.equalizer.musicplayer.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import util.AppDebug;
import app.util.IoUtil;
import app.util.ListUtil;
import util.MusicUtil;

import org.xmlpull.v1.XmlPullParser;

import player.MusicPlayer;
import preference.PreferenceBase;
import lifecycle.ActivityCallback;
import app.skin.NativeAdStyleListener;
import theme.Theme;
import app.skin.ThemeFactory;

public class ColorThemeFactory implements ThemeFactory {

    public static final int[] presetColors = new int[]{
            0xFFFF9AA8, 0xFFFFDA48, 0xFF6FE3F1, 0xFFFF9627, 0xFF0CCF8D, 0xFFD99FFF,
            0xFF66E5BA, 0xFFF568AA, 0xFF8C57FF, 0xFFF54141, 0xFFFFE47A, 0xFF16B7E1,
            0xFF39E166, 0xFF3D5AFE, 0xFFE44BFE};

    private static ColorThemeFactory instance;

    public static ColorThemeFactory getInstance() {
        if (instance == null) {
            synchronized (ColorThemeFactory.class) {
                if (instance == null) {
                    instance = new ColorThemeFactory();
                }
            }
        }
        return instance;
    }

    private final PreferenceBase prefs;
    private Theme currentTheme;
    /**
     * One AttrThemeApplier is created per factory and returned as the style listener on every
     * call.
     */
    private final AttrThemeApplier themeProvider;

    /**
     * When no theme type is stored yet, any skin_uris value is read before prefs.clear() and
     * written back after it, so the custom picture list is kept.
     */
    public ColorThemeFactory() {
        prefs = new PreferenceBase("color_theme");
        if (!prefs.contains("key_theme_type")) {
            String skinUris = prefs.getString("skin_uris", null);
            prefs.clear();
            if (skinUris != null) {
                prefs.putString("skin_uris", skinUris);
            }
        }
        this.themeProvider = new AttrThemeApplier();
    }

    @Override
    public NativeAdStyleListener getStyleListener() {
        return themeProvider;
    }

    /**
     * The theme must be a PictureColorTheme or subclass, or the cast throws before anything is
     * stored. key_theme_type holds getType while theme_type holds the picture source, and the
     * preset colour saved here is read back later as the status colour.
     */
    @Override
    public void setCurrentTheme(Theme theme) {
        currentTheme = theme;

        HashMap<String, Object> map = new HashMap<>();
        PictureColorTheme pictureColorTheme = (PictureColorTheme) theme;
        map.put("theme_id", pictureColorTheme.getId());
        map.put("key_theme_type", pictureColorTheme.getType());
        map.put("theme_color", pictureColorTheme.getThemeColor());
        map.put("theme_thumb", pictureColorTheme.getThumbPath());
        map.put("theme_url", pictureColorTheme.getPicturePath());
        map.put("theme_type", pictureColorTheme.getPictureFrom());
        map.put("theme_preset_color", pictureColorTheme.getDefaultThemeColor());
        map.put("theme_blur", pictureColorTheme.getSampleSize());
        map.put("theme_overlay_color", pictureColorTheme.getOverlayColor());
        prefs.putAll(map);

        // Null callbacks are skipped; every activity is told first, then the player.
        for (ActivityCallback themeControl : MusicPlayer.getInstance().getActivityCallbacks()) {
            if (themeControl != null) {
                themeControl.onThemeChanged(theme);
            }
        }

        MusicPlayer.getInstance().notifyThemeChanged();
    }

    /**
     * Locks on the class object, as getInstance does. With no saved type the result of
     * createDefaultTheme is kept in memory but not written to preferences until setCurrentTheme
     * runs.
     */
    @Override
    public Theme getCurrentTheme() {
        if (currentTheme == null) {
            synchronized (ColorThemeFactory.class) {
                if (currentTheme == null) {
                    int themeType = prefs.getInt("key_theme_type", -1);
                    if (themeType == -1) {
                        currentTheme = createDefaultTheme();
                        return currentTheme;
                    }
                    PictureColorTheme pictureColorTheme;
                    // 99 is the value DarkTheme.getType returns. Type 1 restores a
                    // GradientColorTheme and any other type a PictureColorTheme.
                    if (themeType == 99) {
                        pictureColorTheme = new DarkTheme();
                    } else if (themeType == 1) {
                        pictureColorTheme = new GradientColorTheme();
                    } else {
                        pictureColorTheme = new PictureColorTheme();
                    }
                    // These fallbacks mirror createDefaultTheme: id 8, colour 0xFFFEC306 and the bg_08
                    // asset.
                    pictureColorTheme.setId(prefs.getInt("theme_id", 8));
                    pictureColorTheme.setThemeColor(prefs.getInt("theme_color", 0xFFFEC306));
                    pictureColorTheme.setThumbPath(prefs.getString("theme_thumb", "skin/res/bg_08.webp"));
                    pictureColorTheme.setPicturePath(prefs.getString("theme_url", "skin/res/bg_08.webp"));
                    pictureColorTheme.setPictureFrom(prefs.getInt("theme_type", 3));
                    // With no saved preset colour, the status colour falls back to the theme
                    // colour just restored.
                    pictureColorTheme.setStatusColor(prefs.getInt("theme_preset_color", pictureColorTheme.getThemeColor()));
                    pictureColorTheme.setSampleSize(prefs.getInt("theme_blur", 0));
                    pictureColorTheme.setOverlayColor(prefs.getInt("theme_overlay_color", 0x33000000));
                    if (AppDebug.DEBUG) {
                        Log.e("CustomColorThemeFactory", "getColorTheme:" + pictureColorTheme.toString());
                    }
                    this.currentTheme = pictureColorTheme;
                }
            }
        }
        return this.currentTheme;
    }

    /**
     * Default theme: id 8, colour 0xFFFEC306, the bg_08 asset as both thumbnail and picture,
     * source 3, and a status colour taken from the theme's own default colour.
     */
    public PictureColorTheme createDefaultTheme() {
        PictureColorTheme pictureColorTheme = new PictureColorTheme();
        pictureColorTheme.setId(8);
        pictureColorTheme.setThemeColor(0xFFFEC306);
        pictureColorTheme.setThumbPath("skin/res/bg_08.webp");
        pictureColorTheme.setPicturePath("skin/res/bg_08.webp");
        pictureColorTheme.setPictureFrom(3);
        pictureColorTheme.setStatusColor(pictureColorTheme.getDefaultThemeColor());
        return pictureColorTheme;
    }

    /**
     * Any id of 7 or below, negatives included, counts as built in; loadBuiltInThemes turns such
     * items into GradientColorTheme.
     */
    public boolean isBuiltInId(int id) {
        return id <= 7;
    }

    /**
     * Parses skin_uris, so "/a.jpg&&/b.png" gives two themes; entries that are empty or do not
     * start with "/" are skipped. Each theme gets id 100, source 2 and 0xFFFEC306 as both theme
     * and status colour.
     */
    private List<PictureColorTheme> loadCustomThemes() {
        List<PictureColorTheme> themes = new ArrayList<>();
        String storedUris = prefs.getString("skin_uris", null);
        if (!TextUtils.isEmpty(storedUris)) {
            for (String uri : storedUris.split("&&")) {
                if (!TextUtils.isEmpty(uri) && uri.startsWith("/")) {
                    PictureColorTheme theme = new PictureColorTheme();
                    theme.setId(100);
                    theme.setPictureFrom(2);
                    theme.setThemeColor(0xFFFEC306);
                    theme.setStatusColor(0xFFFEC306);
                    theme.setPicturePath(uri);
                    themes.add(theme);
                }
            }
        }
        return themes;
    }

    /**
     * Reads each item element of skin/skin.xml in document order; the first three get bg_008,
     * bg_009 and bg_010 as thumbnail resources. A parse or IO error is logged and the themes read
     * so far are returned, and the stream is closed in finally either way.
     */
    private List<PictureColorTheme> loadBuiltInThemes(Context context) {
        List<PictureColorTheme> themes = new ArrayList<>();
        InputStream input = null;
        try {
            int[] builtInRes = new int[]{R.drawable.bg_008, R.drawable.bg_009, R.drawable.bg_010};
            XmlPullParser parser = Xml.newPullParser();
            input = context.getAssets().open("skin/skin.xml");
            parser.setInput(input, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    // A missing id gets fallback 8, and themeColor is parsed as hex with fallback
                    // 0xFFFEC306.
                    int parsedId = MusicUtil.parseInt(parser.getAttributeValue(null, "id"), 8);

                    PictureColorTheme theme = isBuiltInId(parsedId) ? new GradientColorTheme() : new PictureColorTheme();
                    theme.setId(parsedId);
                    theme.setThumbPath(parser.getAttributeValue(null, "thumb"));
                    // Source 1 marks a network picture; any other from value, a missing one
                    // included, becomes 3.
                    theme.setPictureFrom("net".equals(parser.getAttributeValue(null, "from")) ? 1 : 3);
                    theme.setPicturePath(parser.getAttributeValue(null, "url"));
                    theme.setThemeColor(MusicUtil.parseInt(parser.getAttributeValue(null, "themeColor"), 16, 0xFFFEC306));
                    theme.setStatusColor(theme.getThemeColor());

                    int themeSize = themes.size();
                    if (themeSize < 3) {
                        theme.setThumbRes(builtInRes[themeSize]);
                    }
                    themes.add(theme);
                }
            }

        } catch (Exception e) {
            AppDebug.logException("CustomColorThemeFactory", e);
        } finally {
            IoUtil.close(input);
        }
        return themes;
    }

    /**
     * Custom picture themes come first, followed by the asset themes.
     */
    public List<PictureColorTheme> getThemes(Context context) {
        List<PictureColorTheme> builtInThemes = loadBuiltInThemes(context);
        builtInThemes.addAll(0, loadCustomThemes());
        return builtInThemes;
    }

    private static boolean isSameUrl(PictureColorTheme target, PictureColorTheme candidate) {
        return MusicUtil.isEqual(candidate.getPicturePath(), target.getPicturePath());
    }

    /**
     * Finds the saved custom theme whose picture path equals the target's, both null included; if
     * found only its path is replaced, otherwise newTheme is put first. newTheme is kept only if
     * its picture source is 2, since saveCustomThemes writes nothing else.
     */
    public void updateCustomTheme(PictureColorTheme target, PictureColorTheme newTheme) {

        List<PictureColorTheme> themes = loadCustomThemes();

        PictureColorTheme existing = ListUtil.findFirst(themes, candidate -> isSameUrl(target, candidate));

        if (existing != null) {
            existing.setPicturePath(newTheme.getPicturePath());
        } else {
            themes.add(0, newTheme);
        }
        saveCustomThemes(themes);

    }

    /**
     * Only themes with picture source 2 are written. Paths are joined with "&&" and the trailing
     * separator is cut, so /a and /b become "/a&&/b"; an empty or fully filtered list stores an
     * empty string, and a null list leaves the value unchanged.
     */
    public void saveCustomThemes(List<PictureColorTheme> themes) {
        if (themes == null) {
            return;
        }
        StringBuilder uriBuilder = new StringBuilder();
        for (PictureColorTheme pictureColorTheme : themes) {
            if (pictureColorTheme.getPictureFrom() == 2) {
                uriBuilder.append(pictureColorTheme.getPicturePath());
                uriBuilder.append("&&");
            }
        }
        int length = uriBuilder.length();
        if (length > 2) {
            uriBuilder.delete(length - 2, length);
        }
        prefs.putString("skin_uris", uriBuilder.toString());
    }

    /**
     * Applies the colour to a copy of the current theme of the same type, not to the cached
     * instance, then saves and broadcasts the copy through setCurrentTheme.
     */
    public void setThemeColor(int themeColor) {
        PictureColorTheme theme = (PictureColorTheme) getCurrentTheme();

        PictureColorTheme themeCopy = theme.copyAsType(theme.getType(), true);
        themeCopy.setThemeColor(themeColor);
        setCurrentTheme(themeCopy);
    }
}
