/*
 * Runs the duplicate-song screen from SongDuplicateViewModel. Its scan-state LiveData feeds the
 * status line and the adapter's groups. Its selected-songs LiveData feeds the auto-select box, the
 * fading of the delete button and the row checks. The scan starts only when the view model has no
 * scan task yet, so a recreated screen picks up the existing one. Delete opens DeleteDialog on the
 * selection, and after a deletion refreshMusicList has the view model prune its groups.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import app.adapter.DuplicateFinderAdapter;
import app.dialog.DeleteDialog;
import app.ui.SongDuplicateViewModel;
import args.DialogArgs;
import util.StatusBarUtil;
import util.ToastUtil;

/**
 * Finds songs whose files are identical (same MD5) and deletes the ones the user picks. The scan
 * and the selection live in SongDuplicateViewModel, so they survive a rotation.
 */
public class ActivityDuplicatedFinder extends BaseActivity implements View.OnClickListener {

    private SongDuplicateViewModel viewModel;
    private DuplicateFinderAdapter adapter;
    private TextView statusView;
    private View autoSelectBox;
    private View deleteView;

    public static void open(Context context) {
        context.startActivity(new Intent(context, ActivityDuplicatedFinder.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_duplicated_finder;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        statusView = view.findViewById(R.id.duplicate_finder_status);
        autoSelectBox = view.findViewById(R.id.duplicate_finder_auto_select_box);
        deleteView = view.findViewById(R.id.duplicate_finder_delete);
        view.findViewById(R.id.duplicate_finder_auto_select).setOnClickListener(this);
        deleteView.setOnClickListener(this);

        // Scoped to this activity, so the same instance comes back after a rotation.
        viewModel = new ViewModelProvider(this).get(SongDuplicateViewModel.class);
        adapter = new DuplicateFinderAdapter(getLayoutInflater(), viewModel);
        RecyclerView list = view.findViewById(R.id.duplicate_finder_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Observers follow this activity's lifecycle. LiveData delivers its current value on
        // attach, so a restored screen draws at once.
        viewModel.getGroups().observe(this, this::onScanStateChanged);
        viewModel.getSelectedSongs().observe(this, this::onSelectionChanged);
        if (!viewModel.hasScanTask()) {
            viewModel.startScan();
        }
    }

    private void onScanStateChanged(SongDuplicateViewModel.ScanState state) {
        if (state.run) {
            // progress is zero-based and is shown plus one, so progress 4 of total 20 reads "5 of
            // 20". Before the total is known (0), a generic searching text shows instead.
            statusView.setText(state.total > 0
                    ? getString(R.string.setting_duplicate_scanning, state.progress + 1, state.total)
                    : getString(R.string.searching));
            // Groups stay hidden while the scan runs.
            adapter.setGroups(Collections.emptyList());
        } else if (state.groups == null || state.groups.isEmpty()) {
            // A finished scan with a null or empty group list shows the "none" text.
            statusView.setText(R.string.setting_duplicate_none);
            adapter.setGroups(Collections.emptyList());
        } else {
            statusView.setText(getString(R.string.setting_duplicate_found, state.groups.size()));
            adapter.setGroups(state.groups);
        }
    }

    private void onSelectionChanged(Set<Music> selected) {
        // Every row redraws its check from the view model's selection.
        adapter.notifyStateChanged();
        autoSelectBox.setSelected(viewModel.isAutoSelected());
        // A faded delete button stays clickable. onClick then shows a toast instead of the dialog.
        deleteView.setAlpha(selected.isEmpty() ? 0.5f : 1f);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.duplicate_finder_auto_select) {
            viewModel.toggleAutoSelect();
        } else if (v.getId() == R.id.duplicate_finder_delete) {
            // getValue is null before any selection has been set, which is why null is checked
            // here.
            Set<Music> selected = viewModel.getSelectedSongs().getValue();
            if (selected == null || selected.isEmpty()) {
                ToastUtil.show(this, R.string.select_musics_empty);
                return;
            }
            // The dialog gets its own list copy of the selection.
            DeleteDialog.newInstance(DeleteDialog.TYPE_DELETE_MUSICS, new DialogArgs().setMusics(new ArrayList<>(selected)))
                    .show(getSupportFragmentManager(), null);
        }
    }

    /**
     * After songs were deleted the groups drop the songs that are gone, and the selection is
     * cleared.
     */
    @Override
    public void refreshMusicList() {
        super.refreshMusicList();
        viewModel.refreshGroups();
    }
}
