/*
 * Shows a list's loading spinner or empty message, inflating a ViewStub only when needed. Every
 * setter stores its value and calls update. The first update that finds loading or empty set
 * inflates views_empty_state, fills in the defaults and themes it. After that, each call sets
 * every child's visibility from the stored flags. Because the state lives in fields, setters
 * called before inflation still take effect once the views appear.
 */
package ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import theme.Theme;
import theme.ThemeManager;

/**
 * The empty and loading state of a list. It fills the list's ViewStub the first time there is
 * something to show: a spinner while loading, and once loaded and empty a message with an
 * optional icon and button.
 */
public class EmptyStateView {
    private final ViewStub stub;
    private View root;
    private boolean loading;
    private boolean empty;
    private boolean iconVisible;
    private boolean buttonVisible;
    private String message;
    private String buttonText;
    private View.OnClickListener buttonListener;

    /**
     * The state sits in stub, over or beside recyclerView; the list itself is left as it is.
     */
    public EmptyStateView(RecyclerView recyclerView, ViewStub stub) {
        this.stub = stub;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        update();
    }

    public void showEmpty() {
        empty = true;
        update();
    }

    public void hideEmpty() {
        empty = false;
        update();
    }

    public void setIconVisible(boolean visible) {
        iconVisible = visible;
        update();
    }

    /**
     * Replaces the default "no music" message.
     */
    public void setMessage(String message) {
        this.message = message;
        update();
    }

    public void setButtonText(String text) {
        buttonText = text;
        update();
    }

    public void setButtonVisible(boolean visible) {
        buttonVisible = visible;
        update();
    }

    public void setButtonListener(View.OnClickListener listener) {
        buttonListener = listener;
        update();
    }

    /**
     * Colours the state's views for theme; nothing is done before they exist, since they take the
     * current theme when they are made.
     */
    public void applyTheme(Theme theme) {
        if (root != null) {
            ThemeManager.getInstance().applyTheme(root, theme);
        }
    }

    private void update() {
        if (root == null) {
            // With nothing to show, the stub stays uninflated and a later setter tries again.
            if (!loading && !empty) {
                return;
            }
            stub.setLayoutResource(R.layout.views_empty_state);
            // A ViewStub can be inflated only once; from here on root is non-null, so this block
            // never runs again.
            root = stub.inflate();
            // Defaults: the music icon, "no music", and the rescan button most lists offer.
            ((ImageView) root.findViewById(R.id.views_empty_icon)).setImageResource(R.drawable.vector_default_music);
            ((TextView) root.findViewById(R.id.views_empty_message)).setText(R.string.music_empty);
            ((TextView) root.findViewById(R.id.views_empty_button)).setText(R.string.rescan_library);
            ThemeManager.getInstance().applyTheme(root);
        }
        // The icon, message and button need empty and not loading: setLoading(true) after
        // showEmpty hides them and leaves only the spinner.
        boolean showContent = empty && !loading;
        // When both flags are cleared the root is hidden but stays inflated.
        root.setVisibility(loading || empty ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.views_empty_progress).setVisibility(loading ? View.VISIBLE : View.GONE);
        ImageView icon = root.findViewById(R.id.views_empty_icon);
        icon.setVisibility(showContent && iconVisible ? View.VISIBLE : View.GONE);
        TextView messageView = root.findViewById(R.id.views_empty_message);
        messageView.setVisibility(showContent ? View.VISIBLE : View.GONE);
        // A null message leaves the current text as it is, so setting null later does not bring
        // the default back.
        if (message != null) {
            messageView.setText(message);
        }
        TextView button = root.findViewById(R.id.views_empty_button);
        button.setVisibility(showContent && buttonVisible ? View.VISIBLE : View.GONE);
        // Null or empty button text keeps the rescan label or whatever text was set before.
        if (!TextUtils.isEmpty(buttonText)) {
            button.setText(buttonText);
        }
        // A null listener clears any earlier click handler.
        button.setOnClickListener(buttonListener);
    }
}
