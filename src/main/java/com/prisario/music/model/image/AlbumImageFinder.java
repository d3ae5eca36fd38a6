package com.prisario.music.model.image;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.downloader.DownloadManager;
import preference.PreferenceBase;
import util.AppContext;
import util.AppDebug;

/**
 * Looks for album covers on an image search site. Its address is the setting
 * {@link #KEY_SEARCH_SERVER} in the prefs file DownloadManager.PREFS (default
 * {@link #DEFAULT_SEARCH_SERVER}).
 */
public class AlbumImageFinder {

    public static final String KEY_SEARCH_SERVER = "album_search_server";
    public static final String DEFAULT_SEARCH_SERVER = "http://127.0.0.1:8642";

    /** An img src or a link to a jpg, png, webp or gif file. */
    private static final Pattern IMAGE_LINK = Pattern.compile(
            "(?i)(?:src|href)\\s*=\\s*[\"']([^\"']+\\.(?:jpe?g|png|webp|gif))[\"']");

    public static AlbumSearchEngine getSearchEngine(Context context) {
        return new AlbumSearchEngine(new PreferenceBase(DownloadManager.PREFS)
                .getString(KEY_SEARCH_SERVER, DEFAULT_SEARCH_SERVER));
    }

    /**
     * Blocking. The absolute addresses of the pictures the search page links, in page order
     * without repeats; null when the search fails.
     */
    public static List<String> findImages(String artist, String album) {
        String searchUrl = getSearchEngine(AppContext.getInstance().getContext()).getSearchUrl(artist, album);
        HttpURLConnection connection = null;
        try {
            URL base = new URL(searchUrl);
            connection = (HttpURLConnection) base.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String page;
            try (InputStream input = connection.getInputStream()) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
                page = output.toString("UTF-8");
            }
            Set<String> urls = new LinkedHashSet<>();
            Matcher matcher = IMAGE_LINK.matcher(page);
            while (matcher.find()) {
                urls.add(new URL(base, matcher.group(1).replace("&amp;", "&")).toString());
            }
            return new ArrayList<>(urls);
        } catch (IOException e) {
            AppDebug.logException("AlbumImageFinder", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
