/*
 * Holds a title and submenu flag that are fixed by the two factories, plus an optional description
 * and check state. Both are set through chainable setters that return the same item, so a row can
 * be built in one expression such as MenuItem.of(title).withChecked(true).
 */
package popupbase;

import androidx.annotation.StringRes;

/**
 * One row of a MenuPopup. The title resource also identifies the row when it is tapped. A
 * submenu row opens another popup and shows an arrow; a checked row shows a check mark.
 */
public class MenuItem {
    private final int titleRes;
    private final boolean submenu;
    private String description;
    private boolean checked;

    private MenuItem(int titleRes, boolean submenu) {
        this.titleRes = titleRes;
        this.submenu = submenu;
    }

    public static MenuItem of(@StringRes int titleRes) {
        return new MenuItem(titleRes, false);
    }

    public static MenuItem ofSubmenu(@StringRes int titleRes) {
        return new MenuItem(titleRes, true);
    }

    /**
     * Adds a second line under the title.
     */
    public MenuItem withDescription(String description) {
        // A null or empty description leaves the second line hidden in MenuPopup.
        this.description = description;
        return this;
    }

    /**
     * Marks the row as the current choice with a check mark.
     */
    public MenuItem withChecked(boolean checked) {
        // Nothing here unchecks other rows; each item keeps its own flag.
        this.checked = checked;
        return this;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean isSubmenu() {
        return submenu;
    }

    public String getDescription() {
        return description;
    }

    public boolean isChecked() {
        return checked;
    }
}
