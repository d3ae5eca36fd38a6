package statusbar;

import android.view.Gravity;

import preference.PreferenceBase;

/**
 * The settings of the status bar lyric line, saved in the "status_bar_lyric" file. Position,
 * width, font size and alpha are fractions 0..1 (of the screen, of the font size range, of full
 * opacity). The content type is 0 for the lyric line and 1 for the song title.
 */
public class StatusBarLyricConfig {

    public static final int CONTENT_LYRIC = 0;
    public static final int CONTENT_TITLE = 1;

    static final int DEFAULT_COLOR = 0xFF3E6BFF;

    private final PreferenceBase store = new PreferenceBase("status_bar_lyric");

    private boolean enabled;
    private boolean clickable;
    private int color;
    private int contentType;
    private int gravity;
    private float positionX;
    private float positionY;
    private float width;
    private float fontSize;
    private float alpha;

    StatusBarLyricConfig() {
        load();
    }

    /** Reads every value; a missing one gets its default. */
    private void load() {
        enabled = store.getBoolean("enabled", false);
        clickable = store.getBoolean("clickable", false);
        color = store.getInt("color", DEFAULT_COLOR);
        contentType = store.getInt("content_type", CONTENT_LYRIC);
        gravity = store.getInt("gravity", Gravity.START | Gravity.CENTER_VERTICAL);
        positionX = store.getFloat("position_x", 0.3f);
        positionY = store.getFloat("position_y", 0f);
        width = store.getFloat("width", 0.4f);
        fontSize = store.getFloat("font_size", 0.3f);
        alpha = store.getFloat("alpha", 1f);
    }

    public boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
        store.putBoolean("enabled", enabled);
    }

    /** Whether a tap on the line opens the app (otherwise touches pass through). */
    public boolean isClickable() {
        return clickable;
    }

    void setClickable(boolean clickable) {
        this.clickable = clickable;
        store.putBoolean("clickable", clickable);
    }

    public int getColor() {
        return color;
    }

    void setColor(int color) {
        this.color = color;
        store.putInt("color", color);
    }

    public int getContentType() {
        return contentType;
    }

    void setContentType(int contentType) {
        this.contentType = contentType;
        store.putInt("content_type", contentType);
    }

    public int getGravity() {
        return gravity;
    }

    void setGravity(int gravity) {
        this.gravity = gravity;
        store.putInt("gravity", gravity);
    }

    public float getPositionX() {
        return positionX;
    }

    void setPositionX(float positionX) {
        this.positionX = positionX;
        store.putFloat("position_x", positionX);
    }

    public float getPositionY() {
        return positionY;
    }

    void setPositionY(float positionY) {
        this.positionY = positionY;
        store.putFloat("position_y", positionY);
    }

    public float getWidth() {
        return width;
    }

    void setWidth(float width) {
        this.width = width;
        store.putFloat("width", width);
    }

    public float getFontSize() {
        return fontSize;
    }

    void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        store.putFloat("font_size", fontSize);
    }

    public float getAlpha() {
        return alpha;
    }

    void setAlpha(float alpha) {
        this.alpha = alpha;
        store.putFloat("alpha", alpha);
    }

    /** Back to the defaults; "enabled" is kept. */
    void reset() {
        boolean wasEnabled = enabled;
        store.clear();
        store.putBoolean("enabled", wasEnabled);
        load();
    }
}
