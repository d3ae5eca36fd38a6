/*
 * Keeps a floating TextView window over other apps in step with the player. A lazily created
 * singleton reads the show and lock settings. When the line is shown and the overlay permission is
 * granted, attach adds the window and starts a tick that refreshes the text every 300 ms; detach
 * stops the tick and removes the window. The lock becomes window flags, and listeners hear about
 * show and lock changes after the setting is saved. A drag changes the window's y offset and saves
 * it when the finger lifts.
 */
package desklyric;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisario.music.entity.Music;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.music.helper.MusicPreferences;
import lyric.LyricHelper;
import permission.OverlayPermissionHelper;
import player.MusicPlayer;
import util.AppContext;

/**
 * Desktop lyrics: a floating line over other apps that shows the current lyric line (or the song
 * title when there is no lyric). It needs the overlay permission; without it the setting is kept
 * but nothing is shown. Unlocked, the line can be dragged up and down; locked, touches pass
 * through it. Calls are made on the main thread.
 */
public class DeskLyricManager {

    /**
     * Refresh period of the lyric line, in milliseconds.
     */
    private static final long TICK = 300;

    /**
     * Never reset once created; getInstance has no synchronization and relies on main-thread
     * calls.
     */
    private static DeskLyricManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified without
     * disturbing the loop.
     */
    private final List<DeskLyricListener> listeners = new CopyOnWriteArrayList<>();
    private boolean shown;
    private boolean locked;
    /**
     * Non-null exactly while the window is added; params is kept after detach, which the drag
     * listener's null check covers.
     */
    private TextView lyricView;
    private WindowManager.LayoutParams params;

    /** Told when the desktop lyrics are shown or hidden and when they are locked or unlocked. */
    public interface DeskLyricListener {
        void onDeskLyricShowChanged(boolean shown);

        void onDeskLyricLockChanged(boolean locked);
    }

    /**
     * Re-posts itself, so it keeps running until detach removes it from the handler.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateText();
            handler.postDelayed(this, TICK);
        }
    };

    /**
     * When the saved setting is on, building the singleton already tries to show the window.
     */
    private DeskLyricManager() {
        shown = MusicPreferences.getInstance().isShowDesktopLyrics();
        locked = MusicPreferences.getInstance().isDeskLrcLock();
        if (shown) {
            attach();
        }
    }

    public static DeskLyricManager getInstance() {
        if (instance == null) {
            instance = new DeskLyricManager();
        }
        return instance;
    }

    public void addListener(DeskLyricListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DeskLyricListener listener) {
        listeners.remove(listener);
    }

    public boolean isShown() {
        return shown;
    }

    /** Shows or hides the desktop lyrics and saves the setting. */
    public void setShown(boolean shown) {
        if (this.shown == shown) {
            // The window may be missing when the overlay permission came later.
            if (shown) {
                attach();
            }
            return;
        }
        // The setting is saved before the window changes, so it is kept even when attach ends up
        // showing nothing.
        this.shown = shown;
        MusicPreferences.getInstance().setShowDesktopLyrics(shown);
        if (shown) {
            attach();
        } else {
            detach();
        }
        for (DeskLyricListener listener : listeners) {
            listener.onDeskLyricShowChanged(shown);
        }
    }

    public void setEnabled(boolean enabled) {
        setShown(enabled);
    }

    public boolean isLocked() {
        return locked;
    }

    /** Locks the line in place (touches pass through) or unlocks it, and saves the setting. */
    public void setLocked(boolean locked) {
        if (this.locked == locked) {
            return;
        }
        this.locked = locked;
        MusicPreferences.getInstance().setDeskLrcLock(locked);
        if (lyricView != null) {
            // Only the flags change; updating the layout switches whether touches reach the line
            // without recreating the window.
            params.flags = windowFlags();
            windowManager().updateViewLayout(lyricView, params);
        }
        for (DeskLyricListener listener : listeners) {
            listener.onDeskLyricLockChanged(locked);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void attach() {
        Context context = AppContext.getInstance().getContext();
        // Returning when already attached means repeated setShown(true) calls never add a second
        // window.
        if (lyricView != null || context == null || !OverlayPermissionHelper.hasPermission(context)) {
            return;
        }
        MusicPreferences preferences = MusicPreferences.getInstance();
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferences.getDeskLrcSize());
        view.setTextColor(preferences.getLyricColor());
        view.setShadowLayer(4f, 0f, 1f, Color.BLACK);
        view.setAlpha(preferences.getDeskLrcAlpha());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setOnTouchListener(new DragListener());

        params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = windowFlags();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The default y is a third of the screen height: on a 2400 px screen the line starts 800
        // px below the top until a dragged position is saved.
        params.y = preferences.getDeskLrcPosition(context.getResources().getDisplayMetrics().heightPixels / 3);
        try {
            windowManager().addView(view, params);
        } catch (RuntimeException e) {
            // The overlay permission was withdrawn in the meantime; nothing is shown.
            return;
        }
        // Assigned only after addView succeeds, so a failed add leaves the manager detached and
        // the tick not started.
        lyricView = view;
        handler.post(tick);
    }

    private void detach() {
        handler.removeCallbacks(tick);
        if (lyricView != null) {
            try {
                windowManager().removeView(lyricView);
            } catch (RuntimeException ignored) {
                // already gone
            }
            lyricView = null;
        }
    }

    private int windowFlags() {
        // Not focusable, so keys and text input still reach the app underneath.
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (locked) {
            // Locked, the window takes no touches and they fall through to what lies below.
            flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        return flags;
    }

    private void updateText() {
        if (lyricView == null) {
            return;
        }
        MusicPlayer player = MusicPlayer.getInstance();
        Music music = player.getCurrentMusic();
        String text = LyricHelper.getCurrentLine(music, player.getPosition());
        // Falls back to the song title; this reads music without a null check, so it expects a
        // current song while attached.
        if (text == null) {
            text = music.getTitle();
        }
        // The text is set only when it differs, so an unchanged line is not laid out again every
        // tick.
        if (!TextUtils.equals(text, lyricView.getText())) {
            lyricView.setText(text);
        }
    }

    /**
     * Looks the service up through the application context on every call.
     */
    private static WindowManager windowManager() {
        return (WindowManager) AppContext.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /** Moves the unlocked line up and down; the new place is saved when the finger lifts. */
    private class DragListener implements View.OnTouchListener {
        private float downY;
        private int startY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets a touch go unhandled while locked or before any window was set
            // up.
            if (locked || params == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates, because the window moves under the finger and
                    // view-relative y would shift with it.
                    downY = event.getRawY();
                    startY = params.y;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // New y is the start plus the finger's travel, clamped at 0: starting at 800
                    // and moving up 900 px gives 0, not -100.
                    params.y = Math.max(0, startY + (int) (event.getRawY() - downY));
                    windowManager().updateViewLayout(v, params);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Saved once on release or cancel rather than on every move.
                    MusicPreferences.getInstance().setDeskLrcPosition(params.y);
                    return true;
                default:
                    return false;
            }
        }
    }
}
