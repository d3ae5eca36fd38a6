/*
 * Parcelable holder for what a dialog works on: one song, a song list and a set, filled through
 * chained setters and read back by the dialog. getMusicList() merges the two song fields into one
 * list. The parcel constructor reads the fields in the same order that writeToParcel writes them.
 */
package args;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

/**
 * What a dialog acts on: one song, several songs and/or a music set. Built fluently and handed to
 * the dialog as an argument.
 */
public class DialogArgs implements Parcelable {

    private Music music;
    private ArrayList<Music> musics;
    private MusicSet musicSet;

    public DialogArgs() {
    }

    public DialogArgs setMusic(Music music) {
        this.music = music;
        return this;
    }

    public DialogArgs setMusics(List<Music> musics) {
        // Copied, so later changes to the caller's list do not reach the dialog.
        this.musics = musics != null ? new ArrayList<>(musics) : null;
        return this;
    }

    public DialogArgs setMusicSet(MusicSet musicSet) {
        this.musicSet = musicSet;
        return this;
    }

    public Music getMusic() {
        return music;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    /**
     * The songs to act on: the list if one was given, else the single song, else none.
     */
    public List<Music> getMusicList() {
        // A fresh list each call, so callers may change it. When both fields are set, only the
        // list counts.
        List<Music> list = new ArrayList<>();
        if (musics != null) {
            list.addAll(musics);
        } else if (music != null) {
            list.add(music);
        }
        return list;
    }

    /**
     * Read order must match writeToParcel: song, then list, then set.
     */
    protected DialogArgs(Parcel in) {
        music = in.readParcelable(Music.class.getClassLoader());
        // A null list was written as null and comes back null, so getMusicList() picks the same
        // source after the args are recreated.
        musics = in.createTypedArrayList(Music.CREATOR);
        musicSet = in.readParcelable(MusicSet.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(music, flags);
        dest.writeTypedList(musics);
        dest.writeParcelable(musicSet, flags);
    }

    @Override
    public int describeContents() {
        // 0 because the content holds no file descriptors.
        return 0;
    }

    public static final Creator<DialogArgs> CREATOR = new Creator<DialogArgs>() {
        @Override
        public DialogArgs createFromParcel(Parcel in) {
            return new DialogArgs(in);
        }

        @Override
        public DialogArgs[] newArray(int size) {
            return new DialogArgs[size];
        }
    };
}
