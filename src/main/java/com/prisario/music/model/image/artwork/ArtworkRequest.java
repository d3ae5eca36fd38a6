package com.prisario.music.model.image.artwork;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

/**
 * Whose artwork the artwork dialog manages: one song or one set. Parcelable, so it travels in the
 * dialog's arguments.
 */
public class ArtworkRequest implements Parcelable {

    private final Music music;
    private final MusicSet musicSet;

    private ArtworkRequest(Music music, MusicSet musicSet) {
        this.music = music;
        this.musicSet = musicSet;
    }

    public static ArtworkRequest of(Music music) {
        return new ArtworkRequest(music, null);
    }

    public static ArtworkRequest of(MusicSet musicSet) {
        return new ArtworkRequest(null, musicSet);
    }

    /**
     * @return the song, or null for a set request
     */
    public Music getMusic() {
        return music;
    }

    /**
     * @return the set, or null for a song request
     */
    public MusicSet getMusicSet() {
        return musicSet;
    }

    protected ArtworkRequest(Parcel in) {
        music = in.readParcelable(Music.class.getClassLoader());
        musicSet = in.readParcelable(MusicSet.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(music, flags);
        dest.writeParcelable(musicSet, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ArtworkRequest> CREATOR = new Creator<ArtworkRequest>() {
        @Override
        public ArtworkRequest createFromParcel(Parcel in) {
            return new ArtworkRequest(in);
        }

        @Override
        public ArtworkRequest[] newArray(int size) {
            return new ArtworkRequest[size];
        }
    };
}
