/*
 * Runs one scan per screen through a small state machine. The button requests permission or starts
 * the scan, scanning blocks repeat presses, and finished turns the button into a close button.
 * startScan runs scanLibrary on AsyncRunner with the application context and hands the count to
 * onScanFinished on the UI thread. scanLibrary walks external storage, removes the paths
 * MediaStore already lists, hands the rest to MediaScannerConnection, waits on a latch and then
 * counts the library.
 */
package com.prisario.music.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import data.AsyncRunner;
import data.MusicLibrary;
import event.ScanFinishedEvent;
import player.MusicPlayer;
import util.StatusBarUtil;

/**
 * Scans the device for music: audio files MediaStore does not list yet are handed to the media
 * scanner, then the library is counted, which applies the scan filters of MusicPreferences (short
 * songs, small files, ringtones) and the hidden folders. The screen shows how many songs were
 * found, and every screen hears a ScanFinishedEvent.
 */
public class ScanMusicActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ScanMusicActivity";
    private static final int REQUEST_AUDIO_PERMISSION = 0x5ca;
    /**
     * Compared in lower case; a file counts as audio only by its extension.
     */
    private static final Set<String> AUDIO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp3", "m4a", "aac", "flac", "ogg", "oga", "opus", "wav", "wma", "aif", "aiff", "amr", "mid"));

    private ProgressBar progressBar;
    private TextView statusView;
    private TextView button;
    /**
     * True from startScan until onScanFinished; clicks in that time do nothing.
     */
    private boolean scanning;
    /**
     * Set when a scan ends; the next click closes the screen.
     */
    private boolean finished;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_music;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.rescan_library);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        progressBar = view.findViewById(R.id.scan_music_progress);
        statusView = view.findViewById(R.id.scan_music_status);
        button = view.findViewById(R.id.scan_music_button);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (finished) {
            finish();
        } else if (!scanning) {
            String permission = getAudioPermission();
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                startScan();
            } else {
                // The result comes back in onRequestPermissionsResult, which starts the scan if
                // access was granted.
                ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_AUDIO_PERMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_AUDIO_PERMISSION) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        } else {
            statusView.setText(R.string.scan_music_permission);
        }
    }

    /**
     * Android 13 reads audio files with READ_MEDIA_AUDIO; earlier versions with
     * READ_EXTERNAL_STORAGE.
     */
    private static String getAudioPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private void startScan() {
        scanning = true;
        progressBar.setVisibility(View.VISIBLE);
        statusView.setText(R.string.scan_music_scanning);
        button.setEnabled(false);
        // Disabled and dimmed to half opacity so the running scan cannot be started twice.
        button.setAlpha(0.5f);
        // The background task holds only the application context, not this screen.
        final Context context = getApplicationContext();
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                final int count = scanLibrary(context);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onScanFinished(count);
                    }
                });
            }
        });
    }

    private void onScanFinished(int count) {
        // Posted before the finishing check so other screens reload even if this one closed during
        // the scan.
        MusicPlayer.getInstance().post(new ScanFinishedEvent());
        // The scan may outlive the screen, and its views are not touched then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        scanning = false;
        finished = true;
        progressBar.setVisibility(View.INVISIBLE);
        // count both picks the plural form and fills the placeholder, so the text reads one song
        // or 12 songs.
        statusView.setText(getResources().getQuantityString(R.plurals.scan_music_found, count, count));
        button.setText(R.string.scan_music_done);
        button.setEnabled(true);
        button.setAlpha(1f);
    }

    /**
     * Hands the media scanner the audio files MediaStore does not list yet and waits, a limited
     * time, until it has read them. Returns the number of songs in the library afterwards.
     */
    static int scanLibrary(Context context) {
        List<String> files = new ArrayList<>();
        // Starts at the storage root with top set to true, so only the root's Android folder is
        // skipped.
        collectAudioFiles(Environment.getExternalStorageDirectory(), true, files);
        Set<String> known = queryKnownPaths(context);
        List<String> unknown = new ArrayList<>();
        for (String path : files) {
            // Only files MediaStore lacks are rescanned; known files are left alone.
            if (!known.contains(path)) {
                unknown.add(path);
            }
        }
        if (!unknown.isEmpty()) {
            // One count per file; each scanner callback lowers it by one.
            final CountDownLatch latch = new CountDownLatch(unknown.size());
            MediaScannerConnection.scanFile(context, unknown.toArray(new String[0]), null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            latch.countDown();
                        }
                    });
            try {
                // Waits 2 s plus 100 ms per file, capped at 30 s: 50 files wait up to 7 s, and 300
                // files would need 32 s but wait 30. A timeout is not an error; counting goes on
                // with whatever the scanner has read.
                latch.await(Math.min(30000L, 2000L + 100L * unknown.size()), TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and carries on to the count.
                Thread.currentThread().interrupt();
            }
        }
        MusicLibrary library = MusicLibrary.getInstance();
        // The flag is set before the list is read; the result is the size of the all-songs list.
        library.setUpdateFlag(1);
        return library.getMusicList(MusicSet.ALL_SONGS).size();
    }

    /**
     * Audio files under the folder, skipping hidden folders, folders with a ".nomedia" file and
     * the apps' private "Android" folder at the top.
     */
    private static void collectAudioFiles(File dir, boolean top, List<String> out) {
        // A null dir, or a folder listFiles cannot read (it returns null), is skipped.
        File[] children = dir == null ? null : dir.listFiles();
        // A .nomedia file hides the folder and everything under it.
        if (children == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            if (child.isDirectory()) {
                // Folders starting with a dot are treated as hidden; top is false at every deeper
                // level.
                if (!name.startsWith(".") && !(top && "Android".equals(name))) {
                    collectAudioFiles(child, false, out);
                }
            } else {
                int dot = name.lastIndexOf('.');
                // dot > 0 excludes names with no dot and names that start with one, such as
                // ".mp3"; "a.b.FLAC" yields "flac". Locale.ROOT keeps lower-casing independent of
                // the device language.
                if (dot > 0 && AUDIO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT))) {
                    out.add(child.getAbsolutePath());
                }
            }
        }
    }

    private static Set<String> queryKnownPaths(Context context) {
        Set<String> paths = new HashSet<>();
        Cursor cursor = null;
        try {
            // Only the file-path column is read; these paths are compared against the absolute
            // paths collectAudioFiles produced.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            // A failed query is logged and the paths read so far are returned. If none were read,
            // every file found goes to the scanner.
            Log.e(TAG, "queryKnownPaths", e);
        } finally {
            if (cursor != null) {
                // Closed in finally, including after an exception.
                cursor.close();
            }
        }
        return paths;
    }
}
