/*
 * Names a lyric file by its path and carries it between components as a Parcelable. Equality and
 * hashing use the path only, so two entries with the same path but different names are equal and
 * collapse to one in a set or map.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A lyric file on disk: its file name and its full path.
 */
public class LyricFile implements Parcelable {

    private String name;
    private String path;

    public LyricFile() {
    }

    public LyricFile(String path) {
        this.path = path;
        // The name is the last path segment, e.g. "/sdcard/Lyrics/a.lrc" gives "a.lrc"; a null
        // path leaves both fields null.
        this.name = path == null ? null : new File(path).getName();
    }

    public LyricFile(String name, String path) {
        this.name = name;
        this.path = path;
    }

    /**
     * Reads the two strings in the order writeToParcel writes them; changing one order without the
     * other would swap name and path.
     */
    protected LyricFile(Parcel in) {
        name = in.readString();
        path = in.readString();
    }

    public static final Creator<LyricFile> CREATOR = new Creator<LyricFile>() {
        @Override
        public LyricFile createFromParcel(Parcel in) {
            return new LyricFile(in);
        }

        @Override
        public LyricFile[] newArray(int size) {
            return new LyricFile[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The folder holding the file, or null when the path has none. */
    public String getParentPath() {
        // Example: "/sdcard/a.lrc" gives "/sdcard", while a bare "a.lrc" gives null.
        return path == null ? null : new File(path).getParent();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LyricFile)) {
            return false;
        }
        LyricFile other = (LyricFile) o;
        // Two null paths count as equal, which matches hashCode returning 0 for a null path.
        return path != null ? path.equals(other.path) : other.path == null;
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
