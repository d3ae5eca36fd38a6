package theme;

/**
 * Divider and text colours per theme style.
 */
public class DividerUtils {

    public static int getDividerColor(boolean light) {
        return light ? 0x1F000000 : 0x33FFFFFF;
    }

    /**
     * @param style Theme.STYLE_LIGHT, STYLE_DARK or STYLE_IMAGE
     */
    public static int getNormalColor(int style) {
        return style == Theme.STYLE_LIGHT ? 0xDE000000 : 0xFFFFFFFF;
    }

    public static int getDisabledColor(int style) {
        return style == Theme.STYLE_LIGHT ? 0x42000000 : 0x4DFFFFFF;
    }
}
