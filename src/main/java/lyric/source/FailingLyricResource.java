/*
 * A lyric resource that can never be read: every call to open throws an IOException.
 */
package lyric.source;

import java.io.BufferedReader;
import java.io.IOException;

public class FailingLyricResource implements LyricResource {
    @Override
    public BufferedReader open() throws IOException {
        throw new IOException("FailingLyricResource can not open file!");
    }
}
