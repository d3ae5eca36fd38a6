/*
 * Home-screen widget that mirrors the player and sends its button taps back to it. createViews()
 * reads the player's current song and play state into a fresh RemoteViews with three click
 * broadcasts. onUpdate() and the UPDATER callback push those views to every placed widget.
 * onReceive() turns the broadcasts into previous, play/pause and next calls on the player
 * singleton.
 */
package app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.prisario.music.entity.Music;

import audio.player.music.equalizer.musicplayer.R;
import lifecycle.ActivityCallback;
import player.MusicPlayer;
import util.AppContext;

/**
 * The home-screen widget: the playing song's title and artist, and previous, play/pause and next
 * buttons that act on the player. {@link #UPDATER}, registered with the player by the
 * application, redraws the placed widgets when the song or its play state changes.
 */
public class MusicWidgetProvider extends AppWidgetProvider {

    /**
     * Action strings for the button broadcasts, which are addressed to this class by component.
     */
    private static final String ACTION_PREVIOUS = "music.widget.PREVIOUS";
    private static final String ACTION_PLAY_PAUSE = "music.widget.PLAY_PAUSE";
    private static final String ACTION_NEXT = "music.widget.NEXT";

    /**
     * Each player change rebuilds the whole widget from the player's state rather than patching
     * one field, so title, artist and button always agree.
     */
    public static final ActivityCallback UPDATER = new ActivityCallback() {
        @Override
        public void onMusicChanged(Music music) {
            // Uses the application context, since the callback has no context of its own.
            update(AppContext.getInstance().getContext());
        }

        @Override
        public void setPlaying(boolean playing) {
            update(AppContext.getInstance().getContext());
        }
    };

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        manager.updateAppWidget(ids, createViews(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handles the widget system broadcasts first, such as update requests that
        // reach onUpdate, before the button actions are checked.
        super.onReceive(context, intent);
        // String.valueOf turns a null action into "null", which matches no button.
        String action = String.valueOf(intent.getAction());
        if (ACTION_PREVIOUS.equals(action)) {
            MusicPlayer.getInstance().previous();
        } else if (ACTION_PLAY_PAUSE.equals(action)) {
            MusicPlayer.getInstance().playPause();
        } else if (ACTION_NEXT.equals(action)) {
            MusicPlayer.getInstance().next();
        }
    }

    private static void update(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Asks for every placed instance of this provider; with none placed the id array is empty.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, MusicWidgetProvider.class));
        manager.updateAppWidget(ids, createViews(context));
    }

    /** The widget's views for the player's current song and state; ActivityWidget previews them. */
    public static RemoteViews createViews(Context context) {
        MusicPlayer player = MusicPlayer.getInstance();
        Music music = player.getCurrentMusic();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_music);
        views.setTextViewText(R.id.widget_title, music.getTitle());
        views.setTextViewText(R.id.widget_artist, music.getArtist());
        // The button shows pause while playing and play otherwise.
        views.setImageViewResource(R.id.widget_play_pause, player.isPlaying() ? R.drawable.ui_pause : R.drawable.ui_play);
        views.setOnClickPendingIntent(R.id.widget_previous, action(context, ACTION_PREVIOUS));
        views.setOnClickPendingIntent(R.id.widget_play_pause, action(context, ACTION_PLAY_PAUSE));
        views.setOnClickPendingIntent(R.id.widget_next, action(context, ACTION_NEXT));
        return views;
    }

    private static PendingIntent action(Context context, String action) {
        Intent intent = new Intent(context, MusicWidgetProvider.class).setAction(action);
        // One request code serves all three because their actions differ, which keeps them
        // distinct PendingIntents. FLAG_IMMUTABLE stops the holder of the intent from filling in
        // or changing it.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
