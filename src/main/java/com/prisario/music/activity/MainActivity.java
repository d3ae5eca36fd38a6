/*
 * Hosts the library, the bottom control bar and the sliding menu as three fragments. It also asks
 * for the audio-read permission and opens a music set when launched from a set shortcut.
 * replaceFragment swaps the library page, and refresh uses it to rebuild the library, which also
 * happens when the permission request returns. Back closes an open drawer before leaving.
 */
package com.prisario.music.activity;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import audio.player.music.equalizer.musicplayer.R;

import com.lb.library.permission.PermissionHelper;
import com.lb.library.permission.PermissionRequest;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import app.fragment.LibraryFragment;
import app.fragment.MainControlFragment;
import app.fragment.SlidingMenuFragment;
import app.music.helper.MusicSetHelper;
import app.music.helper.ShortcutUtil;

/**
 * The launcher: the library with the sliding menu as its drawer and the bottom control bar.
 */
public class MainActivity extends BaseActivity {

    private static final int REQUEST_READ_AUDIO = 1;

    private DrawerLayout drawerLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        drawerLayout = view.findViewById(R.id.drawer_layout);
        // After recreation the fragment manager restores the three fragments itself, and adding
        // them again would stack duplicates. Each fragment is tagged with its class name.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, LibraryFragment.newInstance(), LibraryFragment.class.getSimpleName())
                    .replace(R.id.main_bottom_control_container, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .replace(R.id.main_drawer_container, new SlidingMenuFragment(), SlidingMenuFragment.class.getSimpleName())
                    .commit();
        }
        // A home-screen shortcut of a set (ShortcutUtil) opens the set over the library.
        if (ShortcutUtil.ACTION_OPEN_MUSIC_SET.equals(getIntent().getAction())) {
            MusicSet set = MusicSetHelper.parseMusicSet(getIntent().getStringExtra(ShortcutUtil.EXTRA_MUSIC_SET));
            // An extra that cannot be parsed yields null, and the library opens normally.
            if (set != null) {
                ActivityAlbumMusic.open(this, set, false);
            }
        }
        // Android 13 (API 33) reads audio with READ_MEDIA_AUDIO; earlier versions use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (!PermissionHelper.hasPermissions(this, permission)) {
            PermissionHelper.requestPermissions(new PermissionRequest.Builder(this, REQUEST_READ_AUDIO, permission).build());
        }
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Puts a new library page in place of the current one, e.g. after the tabs or the list
     * settings changed.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack, boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            // Enter, exit, pop-enter and pop-exit animations: the new page slides in from the
            // right, and Back reverses it.
            transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        }
        transaction.replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Allowing state loss lets the swap run even after the activity has saved its state; such
        // a swap is not kept if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /** Rebuilds the library so the lists take changed display settings. */
    public void refresh() {
        replaceFragment(new LibraryFragment(), false, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_AUDIO) {
            // Rebuilds whether or not the permission was granted, so the lists are reloaded under
            // the new access state.
            refresh();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes Back first; only when it is closed does the activity go back.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
