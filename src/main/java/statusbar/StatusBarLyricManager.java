package statusbar;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisario.music.entity.Music;

import lyric.LyricHelper;
import permission.OverlayPermissionHelper;
import player.MusicPlayer;
import util.AppContext;

/**
 * Status bar lyrics: a small line drawn over the status bar with the current lyric line or the
 * song title, placed and styled by {@link StatusBarLyricConfig}. Every setter saves the value and
 * updates the line at once. It needs the overlay permission; calls are made on the main thread.
 */
public class StatusBarLyricManager {

    private static final long TICK = 300;
    private static final float MIN_FONT_SP = 8f;
    private static final float FONT_RANGE_SP = 12f;

    private static StatusBarLyricManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final StatusBarLyricConfig config = new StatusBarLyricConfig();
    private TextView lineView;
    private WindowManager.LayoutParams params;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateText();
            handler.postDelayed(this, TICK);
        }
    };

    private StatusBarLyricManager() {
        if (config.isEnabled()) {
            attach();
        }
    }

    public static StatusBarLyricManager getInstance() {
        if (instance == null) {
            instance = new StatusBarLyricManager();
        }
        return instance;
    }

    /** The live settings; they change with every setter and {@link #reset()}. */
    public StatusBarLyricConfig getConfig() {
        return config;
    }

    public void setEnabled(boolean enabled) {
        config.setEnabled(enabled);
        if (enabled) {
            attach();
        } else {
            detach();
        }
    }

    public void setClickable(boolean clickable) {
        config.setClickable(clickable);
        apply();
    }

    public void setColor(int color) {
        config.setColor(color);
        apply();
    }

    public void setContentType(int contentType) {
        config.setContentType(contentType);
        updateText();
    }

    public void setGravity(int gravity) {
        config.setGravity(gravity);
        apply();
    }

    public void setPositionX(float ratio) {
        config.setPositionX(ratio);
        apply();
    }

    public void setPositionY(float ratio) {
        config.setPositionY(ratio);
        apply();
    }

    public void setWidth(float ratio) {
        config.setWidth(ratio);
        apply();
    }

    public void setFontSize(float ratio) {
        config.setFontSize(ratio);
        apply();
    }

    public void setAlpha(float ratio) {
        config.setAlpha(ratio);
        apply();
    }

    /** Every setting but "enabled" back to its default. */
    public void reset() {
        config.reset();
        apply();
    }

    private void attach() {
        Context context = AppContext.getInstance().getContext();
        if (lineView != null || context == null || !OverlayPermissionHelper.hasPermission(context)) {
            return;
        }
        final TextView view = new TextView(context);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx = v.getContext();
                Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                }
            }
        });
        params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.TOP | Gravity.START;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lineView = view;
        style();
        try {
            windowManager().addView(view, params);
        } catch (RuntimeException e) {
            // The overlay permission was withdrawn in the meantime; nothing is shown.
            lineView = null;
            return;
        }
        handler.post(tick);
    }

    private void detach() {
        handler.removeCallbacks(tick);
        if (lineView != null) {
            try {
                windowManager().removeView(lineView);
            } catch (RuntimeException ignored) {
                // already gone
            }
            lineView = null;
        }
    }

    /** Restyles a shown line from the config. */
    private void apply() {
        if (lineView == null) {
            return;
        }
        style();
        windowManager().updateViewLayout(lineView, params);
        updateText();
    }

    private void style() {
        DisplayMetrics metrics = lineView.getResources().getDisplayMetrics();
        lineView.setTextColor(config.getColor());
        lineView.setTextSize(TypedValue.COMPLEX_UNIT_SP, MIN_FONT_SP + FONT_RANGE_SP * config.getFontSize());
        lineView.setAlpha(Math.max(0.05f, config.getAlpha()));
        lineView.setGravity(config.getGravity());
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | (config.isClickable() ? 0 : WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        params.x = (int) (metrics.widthPixels * config.getPositionX());
        params.y = (int) (metrics.heightPixels * config.getPositionY());
        params.width = Math.max(1, (int) (metrics.widthPixels * Math.max(0.1f, config.getWidth())));
    }

    private void updateText() {
        if (lineView == null) {
            return;
        }
        MusicPlayer player = MusicPlayer.getInstance();
        Music music = player.getCurrentMusic();
        String text = null;
        if (config.getContentType() == StatusBarLyricConfig.CONTENT_LYRIC) {
            text = LyricHelper.getCurrentLine(music, player.getPosition());
        }
        if (text == null) {
            text = music.getTitle();
        }
        if (!TextUtils.equals(text, lineView.getText())) {
            lineView.setText(text);
        }
    }

    private static WindowManager windowManager() {
        return (WindowManager) AppContext.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
