package com.prisario.music.model.image;

/**
 * The album whose cover is looked for on the net.
 */
public class AlbumData {
    public String artist;
    public String album;

    public AlbumData(String artist, String album) {
        this.artist = artist;
        this.album = album;
    }
}
