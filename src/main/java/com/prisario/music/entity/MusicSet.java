/*
 * Describes a song group for lists and screens and is parcelled between components. A built-in
 * list is told apart by its id alone. Artist, album, folder and genre sets share one id per kind
 * and differ only by name, which is why equals and hashCode use both. Several getters are other
 * names for the same fields: getTitle and getPath return name, and getCount and getSongCount
 * return musicCount. The parcel constructor, writeToParcel and copy must list the same fields in
 * the same order.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A group of songs: a built-in list, a user playlist, or one artist, album, folder or genre.
 * <p>
 * Ids: 1 favourite, &gt;1 user playlist, -1 all songs, -2 recent play, -3 recent add, -4 artist,
 * -5 album, -6 folder, -7 featured, -8 genre, -9 play queue, -11 most played, -13 top rated,
 * -14 hidden folders, -15 deleted music, -16 music directory. Every artist, album, folder or
 * genre set shares its kind's id and is told apart by its name (a folder's name is its path).
 */
public class MusicSet implements Parcelable {

    public static final int FAVORITE = 1;
    public static final int ALL_SONGS = -1;
    public static final int RECENT_PLAY = -2;
    public static final int RECENT_ADD = -3;
    public static final int ARTIST = -4;
    public static final int ALBUM = -5;
    public static final int FOLDER = -6;
    public static final int FEATURED = -7;
    public static final int GENRE = -8;
    public static final int PLAY_QUEUE = -9;
    public static final int MOST_PLAYED = -11;
    public static final int TOP_RATED = -13;
    public static final int HIDDEN_FOLDERS = -14;
    public static final int DELETED = -15;
    public static final int DIRECTORY = -16;

    private int id;
    private String name;
    private int musicCount;
    private int albumCount;
    private long albumId;
    private String artworkPath;
    private String des;
    private String albumNetPath;
    private int sort;

    public MusicSet() {
    }

    public MusicSet(int id) {
        this.id = id;
    }

    /**
     * The count is stored as musicCount; albumCount, albumId, sort and the string fields other
     * than name keep their defaults.
     */
    public MusicSet(int id, String name, int count) {
        this.id = id;
        this.name = name;
        this.musicCount = count;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; a field added to one side must be
     * added at the same position on the other.
     */
    protected MusicSet(Parcel in) {
        id = in.readInt();
        name = in.readString();
        musicCount = in.readInt();
        albumCount = in.readInt();
        albumId = in.readLong();
        artworkPath = in.readString();
        des = in.readString();
        albumNetPath = in.readString();
        sort = in.readInt();
    }

    public static final Creator<MusicSet> CREATOR = new Creator<MusicSet>() {
        @Override
        public MusicSet createFromParcel(Parcel in) {
            return new MusicSet(in);
        }

        @Override
        public MusicSet[] newArray(int size) {
            return new MusicSet[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(musicCount);
        dest.writeInt(albumCount);
        dest.writeLong(albumId);
        dest.writeString(artworkPath);
        dest.writeString(des);
        dest.writeString(albumNetPath);
        dest.writeInt(sort);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** A new "all songs" set (id -1) without a name. */
    public static MusicSet getEmpty() {
        // Each call returns a new object, and all sets from it are equal to one another because
        // their id and name match.
        return new MusicSet(ALL_SONGS, "", 0);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The kind of the set, which is its id (for icons). */
    public int getType() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    /** The folder path of a folder set (its name); the name for any other set. */
    public String getPath() {
        return name;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public int getCount() {
        return musicCount;
    }

    public void setCount(int count) {
        this.musicCount = count;
    }

    public int getSongCount() {
        return musicCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getArtworkPath() {
        return artworkPath;
    }

    public void setArtworkPath(String artworkPath) {
        this.artworkPath = artworkPath;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getAlbumNetPath() {
        return albumNetPath;
    }

    public void setAlbumNetPath(String albumNetPath) {
        this.albumNetPath = albumNetPath;
    }

    /** Position of a user playlist in the playlist list (1-based). */
    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public MusicSet copy() {
        // Builds a fresh set with every field carried over, so the copy equals the source and can
        // be edited without changing it.
        MusicSet set = new MusicSet(id, name, musicCount);
        set.albumCount = albumCount;
        set.albumId = albumId;
        set.artworkPath = artworkPath;
        set.des = des;
        set.albumNetPath = albumNetPath;
        set.sort = sort;
        return set;
    }

    /** Sets are equal when both id and name are equal. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MusicSet)) {
            return false;
        }
        MusicSet other = (MusicSet) o;
        // Objects.equals lets two null names match. Example: ARTIST sets named "A" and "B" differ,
        // while two FAVORITE sets with the same name are equal.
        return id == other.id && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        // Combines the id and the name hash with factor 31, consistent with equals; a null name
        // adds 0, so id -1 with a null name hashes to -31.
        return 31 * id + (name != null ? name.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "MusicSet{id=" + id + ", name='" + name + "', count=" + musicCount + "}";
    }
}
