/*
 * Shows artwork taken from the play screen and saves it as a JPEG in the public Pictures folder.
 * open hands the bitmap over through DataHolder under the key "AlbumSave" and passes the song
 * through the intent. readIntentExtras picks both up and ends the screen when either is missing.
 * The save button writes the file, has the media scanner index it and reports its path.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import audio.player.music.equalizer.musicplayer.R;

import com.lb.library.DataHolder;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import util.StatusBarUtil;
import util.ToastUtil;

/**
 * Shows the artwork that was long-pressed on the play screen and saves it as a picture in the
 * Pictures folder, named after the song.
 */
public class ActivityAlbumSave extends BaseActivity {

    private Bitmap bitmap;
    private Music music;

    /** The shown picture goes through DataHolder: a bitmap is too big for the intent. */
    public static void open(Activity activity, ImageView albumImage, Music music) {
        // The image view must hold a BitmapDrawable for this cast to hold.
        DataHolder.put("AlbumSave", ((BitmapDrawable) albumImage.getDrawable()).getBitmap());
        activity.startActivity(new Intent(activity, ActivityAlbumSave.class).putExtra("music", music));
    }

    @Override
    protected boolean readIntentExtras(Bundle savedInstanceState) {
        // When DataHolder gives nothing back, bitmap stays null and the screen ends.
        bitmap = (Bitmap) DataHolder.get("AlbumSave", false);
        music = getIntent().getParcelableExtra("music");
        return bitmap == null || music == null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_save;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.album_save_title);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ((ImageView) view.findViewById(R.id.album_save_image)).setImageBitmap(bitmap);
        view.findViewById(R.id.album_save).setOnClickListener(v -> save());
    }

    private void save() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Characters not allowed in file names become underscores, so the title "AC/DC: Live"
        // gives "AC_DC_ Live.jpg". A song with the same title overwrites the earlier file.
        File file = new File(dir, music.getTitle().replaceAll("[\\\\/:*?\"<>|]", "_") + ".jpg");
        // The result of mkdirs is not checked. If the folder is missing, opening the stream throws
        // and the failure toast shows.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality 95 on the 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            ToastUtil.show(this, R.string.failed);
            return;
        }
        // Indexes the new file so that gallery apps list it without waiting for a full rescan.
        MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);
        ToastUtil.showText(this, getString(R.string.album_saved, file.getPath()));
    }
}
