/*
 * Callback interface for one download: a start call, byte counts as it progresses, then one end
 * call carrying a result code.
 */
package app.download;

/**
 * Progress of one download, told on the main thread.
 */
public interface DownloadListener {

    void onDownloadStart(String url);

    void onDownloadProgress(String url, long currentCount, long totalCount);

    /**
     * @param code 0 done, 1 the server did not deliver the file, 2 the server could not be reached
     */
    void onDownloadEnd(String url, int code);
}
