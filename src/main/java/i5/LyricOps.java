/*
 * Deletes or renames a lyric file off the main thread. Each method queues a job on ThreadPool's IO
 * executor, which does the file step there. The job then wraps the resulting file in a one-element
 * list through resultOf and hands that list to LyricSearcher.post with a success or failure method
 * code.
 */
package i5;

import com.prisario.music.entity.LyricFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import g4.LyricSearcher;
import g4.SearchResult;
import i4.LyricItem;
import thread.ThreadPool;

/**
 * File operations on lyric files, run on a pool thread. The callback gets, on the main thread,
 * the file it touched (as it is afterwards) and {@link LyricSearcher#METHOD_FILE} on success or
 * {@link LyricSearcher#METHOD_FAILED}. Songs that use the file are not changed here; callers do
 * that with {@link p5.LyricManager#replaceLyricPath}.
 */
public class LyricOps {

    private LyricOps() {
    }

    public static void delete(final LyricFile lyricFile, final LyricSearcher.Callback callback) {
        ThreadPool.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(lyricFile.getPath());
                // Only a regular file is deleted; a missing path or a directory fails without
                // touching the disk. The result still names the file, which no longer exists after
                // a successful delete.
                boolean ok = file.isFile() && file.delete();
                LyricSearcher.post(callback, resultOf(file), ok ? LyricSearcher.METHOD_FILE : LyricSearcher.METHOD_FAILED);
            }
        });
    }

    /** Renames the file to {@code newPath}; an existing file there is not overwritten. */
    public static void rename(final LyricFile lyricFile, final String newPath, final LyricSearcher.Callback callback) {
        ThreadPool.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(lyricFile.getPath());
                File target = new File(newPath);
                // Fails when the source is not a regular file or when anything already exists at
                // the target, so a rename never replaces another file. On success the result names
                // the target; on failure it names the untouched source.
                boolean ok = file.isFile() && !target.exists() && file.renameTo(target);
                LyricSearcher.post(callback, resultOf(ok ? target : file),
                        ok ? LyricSearcher.METHOD_FILE : LyricSearcher.METHOD_FAILED);
            }
        });
    }

    private static List<SearchResult<? extends LyricItem>> resultOf(File file) {
        List<SearchResult<? extends LyricItem>> results = new ArrayList<>();
        // The result is marked as a local source with no lines read, and is named by the file's
        // absolute path and bare name.
        results.add(new SearchResult<LyricItem>(file.getAbsolutePath(), file.getName(), SearchResult.SOURCE_LOCAL, null));
        return results;
    }
}
