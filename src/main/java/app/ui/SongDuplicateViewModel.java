/*
 * Finds songs whose files have identical content and tracks which copies the user has picked.
 * startScan hands an Md5ScanTask to the thread pool; the task hashes every library song, groups
 * equal hashes, and posts ScanState updates for progress and then for the final groups. A separate
 * LiveData holds the selected songs, changed by setSelected and toggleAutoSelect. autoSelected
 * records whether that selection is exactly every song but the first of each group. refreshGroups
 * clears the selection and, on a pool thread, removes songs that are no longer in the library from
 * the last result.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.provider.MediaStore;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.prisario.music.entity.Music;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.duplicate.DuplicateGroup;

import util.AppContext;
import util.AppDebug;
import util.CancelSignal;
import util.DeviceUtil;
import util.HexUtil;
import util.IoUtils;

import data.MusicLibrary;

import thread.ThreadPool;
import com.prisario.music.entity.MusicSet;

public class SongDuplicateViewModel extends ViewModel {

    /**
     * Starts as a running state with no groups, so refreshGroups and toggleAutoSelect do nothing
     * until a scan has finished.
     */
    private final MutableLiveData<ScanState> groupState = new MutableLiveData<>(new ScanState(true, null, 0, 0, null));
    private final MutableLiveData<Set<Music>> selectedSongs = new MutableLiveData<>(new LinkedHashSet<Music>());
    /**
     * Signal of the latest scan; replaced by each startScan and never reset to null.
     */
    private CancelSignal run;
    private boolean autoSelected;

    /**
     * While run is true, current is the song being hashed, progress is its zero-based index and
     * total is the library size; groups is set only in a finished state.
     */
    public static final class ScanState {
        public final boolean run;
        public final Music current;
        public final int progress;
        public final int total;
        public final List<DuplicateGroup> groups;

        ScanState(boolean run, Music current, int progress, int total, List<DuplicateGroup> groups) {
            this.run = run;
            this.current = current;
            this.progress = progress;
            this.total = total;
            this.groups = groups;
        }
    }

    /**
     * Checks the selection against the auto-select pattern: in every group the first song is
     * unselected and each later one selected. For group [A, B, C], {B, C} passes, {A, B, C} fails
     * on A and {B} fails on C. Returns false while scanning, with no groups, or with nothing
     * selected.
     */
    private boolean isSelectionComplete(Set<Music> selectedSet) {
        ScanState state = groupState.getValue();
        if (state == null || state.run || state.groups == null || state.groups.isEmpty()) {
            return false;
        }
        if (selectedSet.isEmpty()) {
            return false;
        }
        boolean selectionEnabled = true;
        for (DuplicateGroup group : state.groups) {
            int size = group.size();
            if (size > 0) {
                // 保证有一首不被删除
                for (int i = 0; i < size; i++) {
                    boolean isSelected = selectedSet.contains(group.getMusic(i));
                    if (i == 0 ? isSelected : !isSelected) {
                        selectionEnabled = false;
                        // The break leaves only this group's loop; the flag stays false for the
                        // remaining groups.
                        break;
                    }
                }
            }
        }
        return selectionEnabled;
    }

    /**
     * Runs on a pool thread, hence postValue.
     */
    private void filterGroups(List<DuplicateGroup> groups) {
        List<Music> musicList = MusicLibrary.getInstance().getMusicList(MusicSet.ALL_SONGS);
        List<DuplicateGroup> newGroups = new ArrayList<>();
        for (DuplicateGroup group : groups) {
            List<Music> list = new ArrayList<>();
            for (int i = 0; i < group.size(); i++) {
                Music music = group.getMusic(i);
                if (musicList.contains(music)) {
                    list.add(music);
                }
            }
            // Groups left with fewer than two songs are dropped. For example, [A, B, C] with B
            // deleted becomes [A, C], and with B and C deleted the group disappears.
            if (list.size() > 1) {
                DuplicateGroup newGroup = new DuplicateGroup(list.get(0));
                newGroup.setKey(group.getKey());
                newGroup.setMusics(list);
                newGroups.add(newGroup);
            }
        }
        // Posts a finished state with zero progress and total; only groups matters here.
        groupState.postValue(new ScanState(false, null, 0, 0, newGroups));
    }

    public LiveData<ScanState> getGroups() {
        return groupState;
    }

    public LiveData<Set<Music>> getSelectedSongs() {
        return selectedSongs;
    }

    public boolean hasScanTask() {
        return run != null;
    }

    public boolean isSelected(Music music) {
        Set<Music> selectedSet = selectedSongs.getValue();
        return selectedSet != null && selectedSet.contains(music);
    }

    public boolean isAutoSelected() {
        return autoSelected;
    }

    public void refreshGroups() {
        Set<Music> old = selectedSongs.getValue();
        if (old == null) {
            old = new LinkedHashSet<>();
        }
        old.clear();
        autoSelected = false;
        // Setting the same cleared set again notifies observers; this and every other setValue
        // here must run on the main thread.
        selectedSongs.setValue(old);
        ScanState state = groupState.getValue();
        if (state == null || state.run || state.groups == null || state.groups.isEmpty()) {
            return;
        }
        final List<DuplicateGroup> groups = state.groups;
        // Filtering reads the library off the main thread and posts its result; the selection is
        // already empty by then.
        ThreadPool.getInstance().execute(()-> filterGroups(groups));
    }

    public void setSelected(Music music, boolean selected) {
        Set<Music> old = selectedSongs.getValue();
        if (old == null) {
            old = new LinkedHashSet<>();
        }
        if (selected) {
            old.add(music);
        } else {
            old.remove(music);
        }
        // Recomputed on every change, so a manual selection that happens to match the pattern also
        // counts as auto-selected.
        autoSelected = isSelectionComplete(old);
        // The same mutated set is set again so observers learn of the change.
        selectedSongs.setValue(old);
    }

    public void startScan() {
        if (run != null) {
            // Cancelling stops the old task at its next song and keeps it from posting a final
            // state over the new scan.
            run.cancel();
        }
        groupState.postValue(new ScanState(true, null, 0, 0, null));
        // Each scan gets its own signal, so cancelling the old task doesn't affect this one.
        run = new CancelSignal();
        ThreadPool.getInstance().execute(new Md5ScanTask(run));
    }

    public void toggleAutoSelect() {
        Set<Music> old = selectedSongs.getValue();
        if (old == null) {
            old = new LinkedHashSet<>();
        }
        if (!isAutoSelected()) {
            ScanState state = groupState.getValue();
            if (state == null || state.run || state.groups == null || state.groups.isEmpty()) {
                return;
            }
            old.clear();
            for (DuplicateGroup group : state.groups) {
                int size = group.size();
                // Starting at index 1 leaves one copy of each group unselected.
                if (size > 1) {
                    // 保证有一首不被删除
                    for (int i = 1; i < size; i++) {
                        old.add(group.getMusic(i));
                    }
                }
            }
            autoSelected = true;
        } else {
            old.clear();
            autoSelected = false;
        }
        selectedSongs.setValue(old);
    }

    @Override
    protected void onCleared() {
        if (run != null) {
            run.cancel();
        }
        super.onCleared();
    }

    private final class Md5ScanTask implements Runnable {

        private final CancelSignal run;

        private Md5ScanTask(CancelSignal scanTask) {
            run = scanTask;
        }

        /**
         * On Android Q and later the file is read through its MediaStore content URI by id, and
         * before that directly from its path. Streams in 8 KB chunks, so memory use doesn't grow
         * with file size. Any exception is logged and yields null, and the stream is closed in
         * every case.
         */
        public String computeMd5(ContentResolver contentResolver, Music music) {
            InputStream is = null;
            try {
                if (DeviceUtil.isAndroidQ()) {
                    is = contentResolver.openInputStream(ContentUris.withAppendedId(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId()));
                } else {
                    is = new FileInputStream(music.getPath());
                }
                byte[] buffer = new byte[8192];
                int length;
                MessageDigest digester = MessageDigest.getInstance("MD5");
                while ((length = is.read(buffer)) != -1) {
                    digester.update(buffer, 0, length);
                }
                return HexUtil.toHex(digester.digest());
            } catch (Exception e) {
                AppDebug.logError("MD5Util", e);
            } finally {
                IoUtils.close(is);
            }
            return null;
        }

        @Override
        public void run() {
            List<Music> list = MusicLibrary.getInstance().getMusicList(MusicSet.ALL_SONGS);
            ArrayList<DuplicateGroup> groups = new ArrayList<>();
            int index = 0;
            int size = list.size();
            final ContentResolver contentResolver = AppContext.getInstance().getContext().getContentResolver();
            if (size > 0) {
                HashMap<String, DuplicateGroup> map = new HashMap<>();
                for (Music music : list) {
                    if (run.isCancelled()) {
                        break;
                    }
                    // Progress is posted before hashing, so the first song shows 0 of size; with
                    // 10 songs, progress runs from 0 to 9.
                    groupState.postValue(new ScanState(true, music, index++, size, null));
                    String fileMD5 = computeMd5(contentResolver, music);
                    if (AppDebug.DEBUG) {
                        Log.e("TAG", "process fileMD5:" + fileMD5);
                    }
                    // Songs that could not be hashed are left out of every group.
                    if (fileMD5 != null) {
                        DuplicateGroup group = map.get(fileMD5);
                        if (group != null) {
                            if (AppDebug.DEBUG) {
                                Log.e("TAG", "process :" + group.getFirst().getTitle());
                            }
                            // A group joins the result only when a second song shares its hash, so
                            // unique songs never appear; the contains check keeps a third match
                            // from adding it twice.
                            if (!groups.contains(group)) {
                                groups.add(group);
                            }
                            group.addMusic(music);
                        } else {
                            map.put(fileMD5, new DuplicateGroup(music));
                        }
                    }
                }
            }
            // finish runs on every collected group, even after cancellation.
            for (DuplicateGroup group : groups) {
                group.finish();
            }
            // A cancelled scan posts nothing final. An empty library still reaches here and posts
            // a finished state with an empty list.
            if (!run.isCancelled()) {
                groupState.postValue(new ScanState(false, null, 0, size, groups));
            }
        }
    }
}
