/*
 * Holds one folder entry's path and two counts, fixed at construction and only read back through
 * the getters; nothing here checks the counts against each other or against the path.
 */
package model;

/**
 * One folder entry of the music directory view: its path and what it holds, the songs directly
 * in it and the entries (songs and sub-folders with songs) it lists.
 */
public class MusicItemInfo {

    private final String path;
    /**
     * Stored as given, so a negative or oversized count is not rejected.
     */
    private final int musicCount;
    private final int folderItemCount;

    public MusicItemInfo(String path, int musicCount, int folderItemCount) {
        this.path = path;
        this.musicCount = musicCount;
        this.folderItemCount = folderItemCount;
    }

    public String getPath() {
        return path;
    }

    /** Songs directly in the folder. */
    public int getMusicCount() {
        return musicCount;
    }

    /** Entries the folder lists: its songs and its sub-folders that hold songs. */
    public int getFolderItemCount() {
        return folderItemCount;
    }
}
