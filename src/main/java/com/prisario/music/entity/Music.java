/*
 * Holds one song's library fields and carries them between screens and the player as a Parcelable.
 * Identity rests only on id: equals and hashCode ignore every other field, so an edited copy still
 * matches the original in lists and sets. The parcel constructor and writeToParcel must keep the
 * same field order, and copyFrom must name the same fields, or parcels and copies lose data.
 * getEmpty, isSeekable, getDisplayName and getDetail give screens usable values when nothing is
 * queued or tags are missing.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One song of the library. The id is the MediaStore _ID; id -1 is the empty placeholder used when
 * nothing is queued. Two songs are equal when their ids are equal.
 */
public class Music implements Parcelable {

    /** Type of a normal local audio file. */
    public static final int TYPE_LOCAL = 1;

    /** Prefix of a lyric path that marks "this song has no lyric". */
    public static final String LYRIC_NONE = "NONE";

    /**
     * Id -1 marks the placeholder from getEmpty; isSeekable and equality both depend on it.
     */
    private int id;
    private String title;
    private String artist;
    private String album;
    private long albumId;
    private int duration;
    private String path;
    private long size;
    private String artworkPath;
    private String lyricPath;
    private int lyricOffset;
    private int rating;
    private long rateTime;
    /**
     * Starts as TYPE_LOCAL for songs built by the constructors; the parcel constructor overwrites
     * it with the value that was sent.
     */
    private int type = TYPE_LOCAL;
    private boolean favorite;
    private int deleteFlag;
    private long deleteTime;
    private long dateAdded;
    private int track;
    private int year;
    private String genre;
    private int playCount;
    private long lastPlayTime;

    public Music() {
    }

    public Music(int id) {
        this.id = id;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; favorite travels as one byte,
     * where any non-zero value means true.
     */
    protected Music(Parcel in) {
        id = in.readInt();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        albumId = in.readLong();
        duration = in.readInt();
        path = in.readString();
        size = in.readLong();
        artworkPath = in.readString();
        lyricPath = in.readString();
        lyricOffset = in.readInt();
        rating = in.readInt();
        rateTime = in.readLong();
        type = in.readInt();
        favorite = in.readByte() != 0;
        deleteFlag = in.readInt();
        deleteTime = in.readLong();
        dateAdded = in.readLong();
        track = in.readInt();
        year = in.readInt();
        genre = in.readString();
        playCount = in.readInt();
        lastPlayTime = in.readLong();
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    /**
     * A field added here must also be read at the same position in the parcel constructor and
     * copied in copyFrom.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeLong(albumId);
        dest.writeInt(duration);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeString(artworkPath);
        dest.writeString(lyricPath);
        dest.writeInt(lyricOffset);
        dest.writeInt(rating);
        dest.writeLong(rateTime);
        dest.writeInt(type);
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeInt(deleteFlag);
        dest.writeLong(deleteTime);
        dest.writeLong(dateAdded);
        dest.writeInt(track);
        dest.writeInt(year);
        dest.writeString(genre);
        dest.writeInt(playCount);
        dest.writeLong(lastPlayTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new placeholder song (id -1, no title, no duration). Screens show it when the queue is
     * empty; it is not seekable.
     */
    public static Music getEmpty() {
        // Title, artist and album are set to empty strings, so only the other string fields are
        // null on the placeholder; duration stays 0, which together with id -1 makes isSeekable
        // false.
        Music music = new Music(-1);
        music.title = "";
        music.artist = "";
        music.album = "";
        return music;
    }

    /** Copies every field of the given song into this one. */
    public void copyFrom(Music music) {
        // A null source leaves this song unchanged; copying a song onto itself would change
        // nothing, so that pass is skipped.
        if (music == null || music == this) {
            return;
        }
        id = music.id;
        title = music.title;
        artist = music.artist;
        album = music.album;
        albumId = music.albumId;
        duration = music.duration;
        path = music.path;
        size = music.size;
        artworkPath = music.artworkPath;
        lyricPath = music.lyricPath;
        lyricOffset = music.lyricOffset;
        rating = music.rating;
        rateTime = music.rateTime;
        type = music.type;
        favorite = music.favorite;
        deleteFlag = music.deleteFlag;
        deleteTime = music.deleteTime;
        dateAdded = music.dateAdded;
        track = music.track;
        year = music.year;
        genre = music.genre;
        playCount = music.playCount;
        lastPlayTime = music.lastPlayTime;
    }

    /**
     * The copy is equal to the source because equality uses only id; its string fields refer to
     * the same immutable String objects.
     */
    public Music copy() {
        Music music = new Music();
        music.copyFrom(this);
        return music;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /** False when the artist is empty or MediaStore's "<unknown>". */
    public boolean hasArtist() {
        return !TextUtils.isEmpty(artist) && !"<unknown>".equals(artist);
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    /** Length in milliseconds. */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** A song can be sought when it is a real song with a known length. */
    public boolean isSeekable() {
        // Example: both the placeholder (id -1) and a real song whose duration is still 0 return
        // false.
        return id != -1 && duration > 0;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The file name of the song's path, or the title when there is no path. */
    public String getDisplayName() {
        // A null or empty path falls back to the title, which may itself be null.
        if (TextUtils.isEmpty(path)) {
            return title;
        }
        // Example: "/storage/Music/song.mp3" gives "song.mp3"; a path with no '/' is returned
        // whole.
        int index = path.lastIndexOf('/');
        return index >= 0 ? path.substring(index + 1) : path;
    }

    /** The second line of a song row: artist and album, whichever are known. */
    public String getDetail() {
        // An album counts as unknown under the same rule hasArtist uses for the artist: empty, or
        // the literal "<unknown>".
        boolean hasAlbum = !TextUtils.isEmpty(album) && !"<unknown>".equals(album);
        // Example: artist "A" with album "<unknown>" gives "A"; with both unknown the result is an
        // empty string, never null.
        if (hasArtist() && hasAlbum) {
            return artist + " - " + album;
        }
        if (hasArtist()) {
            return artist;
        }
        return hasAlbum ? album : "";
    }

    /** Size of the file in bytes. */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getArtworkPath() {
        return artworkPath;
    }

    public void setArtworkPath(String artworkPath) {
        this.artworkPath = artworkPath;
    }

    /** The lyric file chosen for the song; null or "NONE..." means no lyric. */
    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    /** Lyric time offset in milliseconds. */
    public int getLyricOffset() {
        return lyricOffset;
    }

    public void setLyricOffset(int lyricOffset) {
        this.lyricOffset = lyricOffset;
    }

    /**
     * getLrcOffset and setLrcOffset are second names for the lyric offset and share its field.
     */
    public int getLrcOffset() {
        return lyricOffset;
    }

    public void setLrcOffset(int lyricOffset) {
        this.lyricOffset = lyricOffset;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    /** When the rating was last changed (ms). */
    public long getRateTime() {
        return rateTime;
    }

    public void setRateTime(long rateTime) {
        this.rateTime = rateTime;
    }

    /** 1 for a normal local song. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /** 0 normal, 1 restored, 2 deleted (kept in the "deleted music" list). */
    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    /** MediaStore DATE_ADDED in milliseconds. */
    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public int getTrack() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Music)) {
            return false;
        }
        // Only ids are compared, so any two placeholders from getEmpty are equal to each other.
        return id == ((Music) o).id;
    }

    @Override
    public int hashCode() {
        // The id itself serves as the hash, which keeps it consistent with equals.
        return id;
    }

    @Override
    public String toString() {
        return "Music{id=" + id + ", title='" + title + "', path='" + path + "'}";
    }
}
