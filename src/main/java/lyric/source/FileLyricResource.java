/*
 * Opens a lyric file at a filesystem path as a character reader. The charset is either passed in
 * or detected from the path once, at construction. If the file exists but cannot be read directly,
 * the path is looked up in the external media store and read through the content resolver.
 * Otherwise, or when that lookup gives nothing, the file is opened directly.
 */
package lyric.source;

import android.app.Application;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import util.AppContext;
import util.CursorUtil;

import encoding.CharsetUtil;

public class FileLyricResource implements LyricResource {
    private final String path;
    private final String charset;

    /**
     * Detects the charset once, when the resource is created, not on each open.
     */
    public FileLyricResource(String path) {
        this(path, CharsetUtil.detectCharset(path));
    }

    public FileLyricResource(String path, String charset) {
        this.path = path;
        this.charset = charset;
    }

    @Override
    public BufferedReader open() throws FileNotFoundException, UnsupportedEncodingException {
        File file = new File(path);
        // Unreadable files are opened through the media store instead
        if (file.exists() && !file.canRead()) {
            Application application = AppContext.getInstance().getApplication();
            Uri uri = MediaStore.Files.getContentUri("external");
            Cursor cursor = null;
            try {
                cursor = application.getContentResolver().query(uri, new String[]{
                        FileColumns._ID
                }, FileColumns.DATA + "=?", new String[]{
                        path
                }, null);
                // If no media store row matches the path, or no stream comes back, control falls
                // through to the direct open below, which throws FileNotFoundException for an
                // unreadable file.
                if (cursor != null && cursor.moveToFirst()) {
                    InputStream inputStream = application.getContentResolver()
                            .openInputStream(ContentUris.withAppendedId(uri, cursor.getLong(0)));
                    if (inputStream != null) {
                        return new BufferedReader(new InputStreamReader(inputStream, charset));
                    }
                }
            } finally {
                // Closes the cursor on every way out of the try, including the return of the
                // resolver stream.
                CursorUtil.close(cursor);
            }
        }
        return new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
    }
}
