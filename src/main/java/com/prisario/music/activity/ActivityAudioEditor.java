/*
 * Lets the user pick a start and an end point in one song and save that span as a new file. Both
 * seek bars count in the song's duration units, from 0 to getDuration. Their listener keeps the
 * start no later than the end and rewrites the time labels. save takes the song and both bounds,
 * then on a background thread cuts the file, rescans the library and looks up the new file among
 * all songs. It posts the outcome to onSaved on the UI thread, which sends ScanFinishedEvent and
 * reports where the file went or that the cut failed.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.io.IOException;

import app.music.helper.AudioCutter;
import data.AsyncRunner;
import data.MusicLibrary;
import event.ScanFinishedEvent;
import player.MusicPlayer;
import player.TimeFormat;
import util.StatusBarUtil;
import util.ToastUtil;

/**
 * Audio editor for one song: its start and end points with their times; Save writes that part
 * as a new song beside it (see AudioCutter), has the library scan it and tells where it went.
 * A song of another format than WAV or MP3 shows that it can't be cut.
 */
public class ActivityAudioEditor extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Song being edited. setMusic sets it and save reads it.
     */
    protected Music music;
    protected TextView songView;
    private View rangeView;
    private View unsupportedView;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView startTimeView;
    private TextView endTimeView;

    public static void open(Activity activity, Music music) {
        activity.startActivity(new Intent(activity, ActivityAudioEditor.class).putExtra("music", music));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_editor;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.audio_editor_title);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        songView = view.findViewById(R.id.audio_editor_song);
        rangeView = view.findViewById(R.id.audio_editor_range);
        unsupportedView = view.findViewById(R.id.audio_editor_unsupported);
        startBar = view.findViewById(R.id.audio_editor_start);
        endBar = view.findViewById(R.id.audio_editor_end);
        startTimeView = view.findViewById(R.id.audio_editor_start_time);
        endTimeView = view.findViewById(R.id.audio_editor_end_time);
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.audio_editor_save).setOnClickListener(v -> save());
        // Without the extra, setMusic is not called and every view keeps its layout default.
        Music music = getIntent().getParcelableExtra("music");
        if (music != null) {
            setMusic(music);
        }
    }

    /** Shows the song with the whole of it chosen, or that it can't be cut. */
    protected void setMusic(Music music) {
        this.music = music;
        songView.setText(music.getTitle());
        boolean canCut = AudioCutter.canCut(music.getPath());
        rangeView.setVisibility(canCut ? View.VISIBLE : View.GONE);
        unsupportedView.setVisibility(canCut ? View.GONE : View.VISIBLE);
        // The max is set before the progress because a progress above the old max would be clamped
        // to it.
        startBar.setMax(music.getDuration());
        endBar.setMax(music.getDuration());
        startBar.setProgress(0);
        endBar.setProgress(music.getDuration());
    }

    /**
     * Example: with the end at 30000, dragging the start to 40000 sets the end to 40000 as well.
     * That setProgress calls back in with equal values, so the push stops after one step.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The start stays before the end: moving one past the other takes the other along.
        if (startBar.getProgress() > endBar.getProgress()) {
            (seekBar == startBar ? endBar : startBar).setProgress(progress);
        }
        // Both labels are rewritten on every change, including the programmatic setProgress calls
        // from setMusic and from the push above.
        startTimeView.setText(getString(R.string.audio_editor_start, TimeFormat.format(startBar.getProgress())));
        endTimeView.setText(getString(R.string.audio_editor_end, TimeFormat.format(endBar.getProgress())));
    }

    /**
     * Only progress changes matter here. Touch start and stop need nothing.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void save() {
        // The song and the bounds are read on the UI thread before the task starts, so moving the
        // bars afterwards does not change a running save.
        final Music source = music;
        final int start = startBar.getProgress();
        final int end = endBar.getProgress();
        final Context context = getApplicationContext();
        AsyncRunner.execute(() -> {
            File file = null;
            Music cut = null;
            try {
                file = AudioCutter.cut(source, start, end);
                // The rescan turns the new file into a library song. The loop finds it by absolute
                // path, keeps the last match, and leaves cut null when nothing matches.
                ScanMusicActivity.scanLibrary(context);
                for (Music song : MusicLibrary.getInstance().getMusicList(MusicSet.ALL_SONGS)) {
                    if (file.getAbsolutePath().equals(song.getPath())) {
                        cut = song;
                    }
                }
            } catch (IOException e) {
                // Not cut: the file stays null.
            }
            // Effectively final copies for the UI-thread lambda.
            final File saved = file;
            final Music savedMusic = cut;
            // Views and toasts must be touched on the UI thread.
            runOnUiThread(() -> onSaved(saved, savedMusic));
        });
    }

    /**
     * The cut is written and scanned: file is null when it failed, music when the library does
     * not list it.
     */
    protected void onSaved(File file, Music music) {
        // Posted on every outcome, success or failure.
        MusicPlayer.getInstance().post(new ScanFinishedEvent());
        if (file == null) {
            ToastUtil.show(this, R.string.failed);
        } else {
            ToastUtil.showText(this, getString(R.string.audio_editor_saved, file.getPath()));
        }
    }
}
