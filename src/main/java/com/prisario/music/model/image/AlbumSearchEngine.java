package com.prisario.music.model.image;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * An image search site: it answers "/search?q=words" with a page linking the pictures found.
 */
public class AlbumSearchEngine {

    private final String server;

    public AlbumSearchEngine(String server) {
        this.server = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    /**
     * The page of pictures for "artist album", e.g. ".../search?q=Adele+25".
     */
    public String getSearchUrl(String artist, String album) {
        String query = ((artist == null ? "" : artist) + " " + (album == null ? "" : album)).trim();
        try {
            return server + "/search?q=" + URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
