package app.theme;

/**
 * Posted when the list of themes changed (a user picture theme was deleted), so the theme screen
 * reloads it.
 */
public class ThemeChangedEvent {
}
