/*
 * Wraps a music set as a non-song search row matched by its name. A folder set is matched only by
 * the last segment of its path.
 */
package app.search;

import com.prisario.music.entity.MusicSet;

import java.io.File;

/**
 * An album, artist or folder found by its name (a folder by the last segment of its path).
 */
public class SetItem extends SearchItem {

    private final MusicSet set;

    public SetItem(MusicSet set) {
        this.set = set;
    }

    public MusicSet getSet() {
        return set;
    }

    @Override
    public boolean isMusic() {
        return false;
    }

    @Override
    public boolean matches(String query) {
        String name = set.getName();
        // A folder's name holds its path, so "/sdcard/Music/Rock" is tested as "Rock", and the
        // query "music" does not match it.
        if (set.getId() == MusicSet.FOLDER && name != null) {
            name = new File(name).getName();
        }
        // The empty check comes first, so a set with a null name still shows for an empty query.
        return query.isEmpty() || contains(name, query);
    }
}
